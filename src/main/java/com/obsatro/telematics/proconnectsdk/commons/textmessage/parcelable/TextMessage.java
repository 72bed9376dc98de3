/*
 * Holds one text message with its direction, read and notified flags, UTC timestamps and id, and
 * moves it across a Parcel. The public constructor takes a raw string and splits it through
 * parseTextMessage into an author and the message text. The private constructor restores the
 * already split fields from a ParcelTool. writeToParcel and the private constructor walk the eight
 * fields in one fixed order, which differs from the order of the public constructor's parameters.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.DateTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class TextMessage extends VersionableParcel {
    public final boolean incomingMessage;
    public final boolean notified;
    public final boolean read;
    public final String author;
    public final String textMessage;
    /**
     * Boxed so the parcel side can write and read it through the optional helpers; the public
     * constructor fills it from a primitive long, so it is never null there.
     */
    public final Long receivedTimestamp;
    public final Long lastModifiedTimestamp;
    public final long id;

    /**
     * rawTextMessage must not be null, because parseTextMessage calls isEmpty on it.
     */
    public TextMessage(final Version version, final boolean incomingMessage, final String rawTextMessage, final boolean read, final boolean notified,
                       final long utcReceivedTimestamp, final long utcLastModifiedTimestamp, final long id) {
        super(version);

        this.incomingMessage = incomingMessage;
        this.id = id;
        this.read = read;
        this.notified = notified;
        this.receivedTimestamp = utcReceivedTimestamp;
        this.lastModifiedTimestamp = utcLastModifiedTimestamp;

        // Set the author and message if not empty
        final String[] parsedTextMessage = parseTextMessage(rawTextMessage);
        // Index 0 is the author and index 1 the message, and either may be null; an empty raw
        // string leaves both null.
        this.author = parsedTextMessage[0];
        this.textMessage = parsedTextMessage[1];
    }

    private static final String LEFT_PARENTHESIS = "(";
    private static final String RIGHT_PARENTHESIS = ")";

    /**
     *
     * @param rawTextMessage The raw string containing the author and the message, which can be seperated in this method.
     * @return An array with the author string in the first element, and the message string in the second element.
     */
    private String[] parseTextMessage(final String rawTextMessage) {
        String author = null;
        String textMessage = null;

        if(!rawTextMessage.isEmpty()) {
            textMessage = rawTextMessage;

            // The author is the part between the last parentheses, the message is before.
            final int lastRightParenthesis = textMessage.lastIndexOf(RIGHT_PARENTHESIS);
            // Searching back from the last ")" finds the last "(" that comes before it.
            final int lastLeftParenthesis = textMessage.lastIndexOf(LEFT_PARENTHESIS, lastRightParenthesis);

            // Both indices must be found. With no ")" the right index is -1 and lastIndexOf("(",
            // -1) also returns -1, so the whole raw string stays as the message and the author
            // stays null.
            if(lastRightParenthesis != -1 && lastLeftParenthesis != -1) {
                // Example: for "Hi there (Bob)" the right index is 13 and the left is 9, so
                // substring(10, 13) gives the author "Bob".
                author = textMessage.substring(lastLeftParenthesis + 1, lastRightParenthesis);
                // Cutting at lastLeftParenthesis - 1 also drops the character just before "("; in
                // the example substring(0, 8) yields "Hi there". When "(" sits at index 0 or 1,
                // the message keeps the full raw string with the author part included.
                if(lastLeftParenthesis > 1) {
                    textMessage = textMessage.substring(0, lastLeftParenthesis - 1);
                }
            }
        }

        return new String[] { author, textMessage };
    }

    /**
     * Reads in exactly the order that writeToParcel writes. Rearranging only one side would put
     * values into the wrong fields, for example swapping the read and notified flags.
     */
    private TextMessage(final ParcelTool parcelTool) {
        super(parcelTool.version);
        this.read = parcelTool.readBoolean(Version.V_1_0);
        this.notified = parcelTool.readBoolean(Version.V_1_0);
        this.receivedTimestamp = parcelTool.readOptional(Version.V_1_0);
        this.lastModifiedTimestamp = parcelTool.readOptional(Version.V_1_0);
        this.id = parcelTool.readLong(Version.V_1_0);
        this.author = parcelTool.readOptional(Version.V_1_0);
        this.textMessage = parcelTool.readOptional(Version.V_1_0);
        this.incomingMessage = parcelTool.readBoolean(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final ParcelTool parcelTool) {
        parcelTool.writeBoolean(Version.V_1_0, read);
        parcelTool.writeBoolean(Version.V_1_0, notified);
        parcelTool.writeOptional(Version.V_1_0, receivedTimestamp);
        parcelTool.writeOptional(Version.V_1_0, lastModifiedTimestamp);
        parcelTool.writeLong(Version.V_1_0, id);
        parcelTool.writeOptional(Version.V_1_0, author);
        parcelTool.writeOptional(Version.V_1_0, textMessage);
        parcelTool.writeBoolean(Version.V_1_0, incomingMessage);
    }

    @Override
    public String toString() {
        // Timestamps are shown through DateTool.nullSafeMapToReadableDate rather than as raw
        // numbers.
        return getClass().getSimpleName() + " (id = '" + id + "', read = '" + read + "', notified = '" + notified + "', receivedTimestamp = '" + DateTool.nullSafeMapToReadableDate(receivedTimestamp) + "', lastModifiedTimestamp = '" + DateTool.nullSafeMapToReadableDate(lastModifiedTimestamp) + "', author = '" + author + "', textMessage = '" + textMessage + "', incomingMessage = '" + incomingMessage + "')";
    }

    public static final Parcelable.Creator<TextMessage> CREATOR = new Parcelable.Creator<TextMessage> () {
        @Override
        public TextMessage createFromParcel(final Parcel parcel) {
            return new TextMessage(wrap(parcel));
        }

        @Override
        public TextMessage[] newArray(final int size) {
            return new TextMessage[size];
        }
    };
}
