/*
 * Uploads one saved form transaction to the form-manager service as hand-built XML requests sent
 * through SendData. Each attached photo goes first, either in one request or split into 48 KB
 * packets through a start, packets and finish sequence. The local image paths inside the pen data
 * XML are then swapped for the uploaded file names. Then the form itself is sent with a
 * transaction XML that lists those files and a GPS fix. uploadTransaction must be the entry point,
 * because it sets the context, credentials and tablet id that every request builder reads. On
 * success it marks the local record Sent, deletes any prepop form and refreshes whichever list is
 * on screen.
 */
package com.dalnenex.inkworks.connect.SecurityModule;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.api.base.send.SendData;
import com.dalnenex.inkworks.constants.ServiceType;
import com.dalnenex.inkworks.core.GpsUnit;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.Async.GetHistoryListCountAsync;
import com.dalnenex.inkworks.data.AttachedPhotoDataSource;
import com.dalnenex.inkworks.data.PrepopDataSource;
import com.dalnenex.inkworks.data.TransactionDataSource;
import com.dalnenex.inkworks.data.table.AttachedPhoto;
import com.dalnenex.inkworks.data.table.Transaction;
import com.dalnenex.inkworks.fragments.content.HistoryFragment;
import com.dalnenex.inkworks.fragments.content.HomePageFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Uploads a transaction and its attached photos to the form server
 */

public class UploadTransaction {

	private static final String TAG = UploadTransaction.class.getName();

	/**
	 * Set on each uploadTransaction call and read later for localized error strings, so it must be
	 * set before any send method runs.
	 */
	private Context mContext;
	/**
	 * 49152 bytes per packet; the same value is sent as blocksize in the start request, so both
	 * sides compute packet offsets as packetId * mBlockSize.
	 */
	private final int mBlockSize = 1024 * 48; // 48k

	private SimpleDateFormat mExternalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	/**
	 * Tablet id, user name and password are copied from the transaction on every upload and
	 * embedded raw in every request body.
	 */
	private String mTabletId;
	/**
	 * A single sender, reused by every request this instance makes.
	 */
	private SendData mSendData = new SendData();
	private String mUserName;
	
	/**
	 * Opened only after the server accepts the form, and closed in the finally block of
	 * uploadTransactionCall on every exit.
	 */
	private TransactionDataSource mTransactionDataSource;

	private String mPassword;


	public UploadTransaction(TransactionDataSource mTransactionDataSource) {
		this.mTransactionDataSource = mTransactionDataSource;
	}

	/**
	 * Uploads the transaction and all attached photos to the server,
	 * then reports the result and refreshes the visible lists
	 *
	 * @param transaction the transaction to upload
	 */
	public void uploadTransaction(final Context context, final Transaction transaction) {
		// These fields must be assigned before uploadTransactionCall, because every request
		// builder reads them instead of taking parameters.
		mContext = context;
		mUserName = transaction.getUsername();
		mPassword = transaction.getPasswordHash();
		mTabletId = InkworksService.getTabletId();

		// Runs the whole upload synchronously on the calling thread; only the toasts are posted to
		// the UI thread.
		final String result = uploadTransactionCall(transaction);

		// Null comes from an exception or from a failed connection during a photo packet exchange;
		// both are reported as no connection.
		if (result == null) {
			toastMessage(context.getString(R.string.toast_form_sending_failed_no_connection));
		} else if (result.equals("0")) {
			toastMessage(context.getString(R.string.toast_form_sending_successful));

			// Refresh home page and history
			if (InkworksService.getInstance().getMainInstance().getCurrentContent().getClass().equals(HomePageFragment.class)) {
				HomePageFragment homePageFragment = (HomePageFragment) InkworksService.getInstance().getMainInstance().getCurrentContent();
				// Two separate tasks refresh the sending and sent counts independently on the
				// thread pool.
				new GetHistoryListCountAsync(context, homePageFragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "HISTORY_SENDING");
				new GetHistoryListCountAsync(context, homePageFragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "HISTORY_SENT");
			} else if (InkworksService.getInstance().getMainInstance().getCurrentContent().getClass().equals(HistoryFragment.class)) {
				HistoryFragment historyFragment = (HistoryFragment) InkworksService.getInstance().getMainInstance().getCurrentContent();
				historyFragment.refreshList(true);
			}

			final long prepopId = transaction.getPrepopId();
			// A prepopId of -1 means no prepop form; getTransactionXml uses the same value to omit
			// the prepopkey attribute.
			if (prepopId!=-1) {
				PrepopDataSource prepopDataSource=null;
				try {
					prepopDataSource = new PrepopDataSource(context);
					prepopDataSource.open(true);
					prepopDataSource.deletePrepopForm(prepopId);


				} catch (SQLException e) {
					// Only a database SQLException is caught here; the upload has already
					// succeeded, so the failure is just logged.
					Log.e(TAG, "SQLException clearing prepopID: " + prepopId + ", " + e, e);
				} finally {
					// Closed whether the delete succeeded or not, so the database handle is not
					// left open.
					if (prepopDataSource!=null) prepopDataSource.close();
				}

			}
		} else {
			// Any other text is a server or local error message, appended to the generic failure
			// toast.
			toastMessage(context.getString(R.string.toast_form_sending_failed_error) + result);
		}
	}

	/**
	 * @param transaction the object to upload
	 * @return null if the connection failed or an exception occurred, "0" on success, otherwise an error message
	 */
	private String uploadTransactionCall(Transaction transaction) {

		// Declared outside the try so the finally block can close it even when opening fails
		// partway.
		AttachedPhotoDataSource attachedPhotoDataSource = null;
		try {

			attachedPhotoDataSource = new AttachedPhotoDataSource(mContext);
			attachedPhotoDataSource.open(true);

			//get Photos -- upload bitmap/stream and add ref to XML
			List<AttachedPhoto> attachedPhotos = attachedPhotoDataSource.getAttachedPhotos(transaction.getColumnIndex());

			// Starts from the pen data XML; each photo's local path inside it is later replaced
			// with its upload file name.
			String photoFileNamesInfoXML="";
			photoFileNamesInfoXML+=transaction.getPenDataXml();

			for (AttachedPhoto ph : attachedPhotos) {
				Log.d(TAG, "uploadTransactionCall - photo.getImagePath(): " + ph.getImagePath());
			}

			// used to create image name
			long transactionId = transaction.getColumnIndex();

			// Incremented only for photos that stay attached. A deleted photo skips the increment
			// through continue, so numbering stays contiguous: if photos A (missing), B and C are
			// processed, B gets _0 and C gets _1.
			int counter = 0;

			// map used to store filename once photo is sent
			HashMap<String, Timestamp> photoFileNameMap = new HashMap<String, Timestamp>();

			for (AttachedPhoto photo : attachedPhotos) {

				// format: camera_USERNAME_TABLETID_TRANSACTION#_COUNT#.jpg
				// or gallery_USERNAME_TABLETID_TRANSACTION#_COUNT#.jpg
				String photoFileName;
				if (photo.getImageType().equals(AttachedPhoto.FORM_PHOTO)) {
					photoFileName = "camera";
				} else {
					photoFileName = "gallery";
				}
				// For example, a camera photo on transaction 42 with counter 0 becomes
				// camera_<user>_<tablet>_42_0.jpg.
				photoFileName += "_"
						+ transaction.getUsername() + "_"
						+ InkworksService.getTabletId() + "_"
						+ transactionId + "_"
						+ counter
						+ ".jpg";

				// Taken per photo just before sending; an already-sent photo gets the current time
				// rather than its first send time.
				Timestamp sendDateTime = new Timestamp(
						System.currentTimeMillis());

				// A photo sent on an earlier attempt is not uploaded again, but it still needs its
				// path replaced and an att entry, so a retried form still references it.
				if (photo.getStatus().equals("Sent")) {
					Log.d(TAG, "photo already sent");
					photoFileNamesInfoXML=photoFileNamesInfoXML.replace(photo.getImagePath(), photoFileName);
					photoFileNameMap.put(photoFileName, sendDateTime);
				} else {

					String photoResult = sendPhotoStream(photo,
							photoFileName, sendDateTime);

					if (photoResult != null && photoResult.equals("0")) {
						photo.setStatus("Sent");
						try {
							// A failed status update is only logged; the server already has the
							// photo, so the upload continues.
							attachedPhotoDataSource.insertOrUpdateAttachedPhoto(photo);
						} catch (Exception e) {
							e.printStackTrace(); // at least we sent it.
						}
						// Every occurrence of the local path in the XML is replaced, not just the
						// first.
						photoFileNamesInfoXML=photoFileNamesInfoXML.replace(photo.getImagePath(), photoFileName);
						photoFileNameMap.put(photoFileName, sendDateTime);
					} else if (photoResult != null && photoResult.equals("fileNotFoundOnDevice")) {

						// remove photos that are no longer on device
						attachedPhotoDataSource.deleteAttachedPhoto(photo);
						continue;

					} else {
						// Any other result, including null, aborts the whole transaction before
						// the form is sent, so no form is saved that references a photo that did
						// not arrive.
						return photoResult;
					}
				}
				counter++;
			}
			Log.d(TAG, "uploadTransactionCall - photoFileNamesInfoXML: " + photoFileNamesInfoXML);


			// create GPS unit in transaction
			GpsUnit gpsUnit = new GpsUnit();
			gpsUnit.Accuracy = "phone";
			gpsUnit.Lat = 0;
			gpsUnit.Long = 0;
			gpsUnit.Alt = 50.0;
			gpsUnit.TimeStamp = new Date();

			// holds information re: gps results
			String gpsInfoType = null;
			// Providers are tried in order: GPS, then network (reported as ass-gps), then passive
			// (reported as phone). The type is set before each null check, so it always names the
			// provider whose fix is used.
			Location gpsLocation = InkworksService.getInstance().getLocationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (gpsLocation != null) {
				gpsInfoType = "gps";
			} else {
				gpsLocation = InkworksService.getInstance().getLocationManager().getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				gpsInfoType = "ass-gps";
				if (gpsLocation == null) {
					gpsLocation = InkworksService.getInstance().getLocationManager().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					gpsInfoType = "phone";
				}
			}
			// Only a real fix overwrites the defaults, including the fix's own time instead of the
			// current time.
			if (gpsLocation != null) {
				gpsUnit.Lat = gpsLocation.getLatitude();
				gpsUnit.Long = gpsLocation.getLongitude();
				gpsUnit.Alt = gpsLocation.getAltitude();
				gpsUnit.Accuracy = gpsInfoType;
				gpsUnit.TimeStamp = new Date(gpsLocation.getTime());
			}

			// One instant feeds both the sendtime attribute in the transaction XML and the
			// Timestamp passed to the save call, so the two agree.
			final long transactionSentDateLong = System.currentTimeMillis();
			Date transactionSentDate = new Date(transactionSentDateLong);

			// get XML string, used to build the trantable data body
			// NOTE: Hard-coded "filename1"
			String transactionXML = getTransactionXml(
					photoFileNameMap,
					transaction.getAddedDate(),
					transactionSentDate,
					gpsUnit, transaction.getPrepopId());

			String sendResult = saveeformwithxml(transaction,
					photoFileNamesInfoXML, transactionXML, new Timestamp(
							transactionSentDateLong));

			// processDefaultResponse turns a failed connection into a message rather than null, so
			// null here is only a defensive case.
			if (sendResult == null) {
				return null;
			} else if (sendResult.equals("0")) {
				// The local record is marked Sent only after the server returns "0".
				transaction.setSent(true);
				transaction.setSentDate(transactionSentDate);
				transaction.setStatus("Sent");

				mTransactionDataSource.open(true);

				// A null from the update turns a server-side success into an error string, so the
				// caller shows a failure toast even though the server holds the form.
				if (mTransactionDataSource.updateTransaction(transaction) == null) {
					sendResult = "uploadTransactionCall - Error Updating Local DB";
				} else {
					// success
					Log.d(TAG, "uploadTransactionCall - transaction updated to sent");
				}
				return sendResult;
			} else {
				return sendResult;
			}

		} catch (Exception e) {
			// Any exception, including a parse failure in a response, becomes null, which the
			// caller reports as no connection.
			Log.e(TAG, "uploadTransactionCall - Exception sending transaction: " + e.toString(), e);
			return null;
		} finally {
			if (attachedPhotoDataSource != null)
				attachedPhotoDataSource.close();
			// Closed on every exit, including the paths where it was never opened.
			mTransactionDataSource.close();
		}
	}


	/**
	 * Removes unwanted characters from the string
	 * Note: contains XML escape character support.
	 *
	 * @param originalStr any string
	 * @return the data
	 */
	public static String whitelistData(String originalStr) {

		// add characters
		final String validCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ -.,'()@$\u00a3!?_+=:;#/\\|\"%^*&abcdefghijklmnopqrstuvwxyz0123456789\n<>"; // allow &

		// Keeps whitelisted characters only, and turns each ampersand into an XML entity.
		StringBuilder newString = new StringBuilder();

		// XML requires certain escape characters:
		// a bare '&' is written as "&amp;", an existing "&amp;" is kept as it is
		String[] splitted = originalStr.split("\n");
		// Processes one line at a time and rejoins the lines with single newlines. String.split
		// drops trailing empty strings, so trailing newlines in the input are lost: "a\n\n"
		// becomes "a".
		for (int i = 0; i < splitted.length; i++) {
			String line = splitted[i];
			Log.d(TAG, "whitelistData - line: " + line);
			StringBuilder lineBuilder = new StringBuilder();
			char[] lineChars = line.toCharArray();
			for (int j = 0, len = lineChars.length; j < len; j++) {
				char lineChar = lineChars[j];
				String lineCharString = lineChar + "";
				// Characters outside the set, such as tabs or accented letters, are dropped and
				// only logged. The pound sign and the angle brackets are kept, so the markup
				// survives.
				if (!validCharacters.contains(lineCharString)) {
					Log.d(TAG, "whitelistData - invalidChar:" + lineChar + ", on line: " + line);
				} else {

					// Every ampersand is written as the &amp; entity. When the next four
					// characters are "amp;" they are skipped, so an existing entity is not
					// doubled: in "a&amp;b" j moves from 1 to 5 and the loop continues at 'b',
					// giving "a&amp;b".
					if (lineChar == '&') {
						lineBuilder.append("&amp;");
						if (j+4<len && lineChars[j+1]=='a' && lineChars[j+2]=='m' && lineChars[j+3]=='p' && lineChars[j+4]==';')  {
							j+=4;
							continue;
						}
						// else
						Log.d(TAG, "whitelistData - invalidChar:" + lineChar + " without amp;, on line: " + line);

					} else  {
						lineBuilder.append(lineChar);
					}

				}

			}

			newString.append(lineBuilder.toString());
			// Adds a newline only between lines, never after the last one.
			if (i!=splitted.length-1) {
				newString.append('\n');
			}

		}

		return newString.toString();
	}

	/**
	 * sends photo to upload service, breaking it into chunks if it is larger than one block
	 *
	 * @return errorMessage
	 */
	private String sendPhotoStream(AttachedPhoto photo, String destFilePath,
	                               Timestamp sendDateTime) throws Exception {

		Log.d(UploadTransaction.class.getName(), "sendPhotoStream - fileName: " + destFilePath);
		// Reads the photo's local path; destFilePath is only the server-side name.
		String sourceFilePath = photo.getImagePath();

		int rotation = photo.getRotation();
		byte[] bitmap=null;
		long fileSize = 0;

		// Rotated photos are decoded, downsampled, rotated and re-encoded in memory. Unrotated
		// photos are measured from the file and, when they are large, streamed from disk.
		if (rotation != 0) {

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds-only decode reads the image dimensions without allocating pixels, which
			// the sample size calculation needs.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sourceFilePath, options);

			// Calculate inSampleSize
			options.inSampleSize = InkworksService.calculateInSampleSize(options.outWidth,
					options.outHeight, 800, 800);
			options.inJustDecodeBounds = false;

			System.gc();
			Bitmap image = BitmapFactory.decodeFile(sourceFilePath, options);

			// A failed decode is reported the same way as a missing file, so the caller deletes
			// the photo record.
			if (image == null) {
				Log.d(UploadTransaction.class.getName(), "sendPhotoStream - ! file.exists()");
				// remove photos from device that cant be found
				return "fileNotFoundOnDevice";
			}

			Matrix rotationMatrix = new Matrix();
			rotationMatrix.setRotate(rotation);
			System.gc();
			// Filtering is on, so the rotated bitmap is smoothed; the result replaces the decoded
			// image.
			image = Bitmap.createBitmap(
					image, 0, 0,
					image.getWidth(), image.getHeight(),
					rotationMatrix, true);
			bitmap = getBitmapBytes(image);
			// For rotated photos the size is the re-encoded JPEG length, not the length of the
			// file on disk.
			fileSize = bitmap.length;
		} else  {
			// if there is no rotation, the file is streamed instead of being read into memory
			File file = new File(sourceFilePath);
			if (!file.exists()) {
				// remove photos from device that cant be found
				Log.d(UploadTransaction.class.getName(), "sendPhotoStream - ! file.exists()");
				return "fileNotFoundOnDevice";
			}
			fileSize = file.length();
		}

		// An empty file counts as missing, so the caller deletes the photo record instead of
		// uploading nothing.
		if (fileSize == 0) {
			Log.d(UploadTransaction.class.getName(), "sendPhotoStream - File Size is 0");
			return "fileNotFoundOnDevice";
		}

		// Float division rounded up: a 100000-byte photo gives ceil(100000 / 49152) = ceil(2.03) =
		// 3 packets.
		final int maxExpectedPackets = (int) Math.ceil(fileSize
				/ (float) mBlockSize);
		Log.d(UploadTransaction.class.getName(), "sendPhotoStream - fileSize: " + fileSize);
		Log.d(UploadTransaction.class.getName(), "sendPhotoStream - maxExpectedPackets: " + maxExpectedPackets);

		// Photos that fit one block skip the packet protocol. Even an unrotated file is decoded
		// here and re-encoded as JPEG at quality 100, so the bytes sent are not the original file
		// bytes.
		if (maxExpectedPackets == 1) {
			if (bitmap==null) {
					BitmapFactory.Options outBitmapOptions = new BitmapFactory.Options();
					outBitmapOptions.inJustDecodeBounds = false;
					System.gc();
					Bitmap bm = BitmapFactory.decodeFile(sourceFilePath, outBitmapOptions);

					bitmap = getBitmapBytes(bm);
					// getBitmapBytes returns null when decodeFile could not produce a bitmap.
					if (bitmap == null) {
						Log.d(UploadTransaction.class.getName(), "sendPhotoStream - image could not be decoded");
						// remove photos from device that cant be read
						return "fileNotFoundOnDevice";
					}
			}
			return sendfilewithtablet(destFilePath,
					Base64.encodeToString(bitmap, Base64.DEFAULT), sendDateTime);
		}

		// A null buffer means the photo was not rotated, so packets are read from the file;
		// otherwise they are cut from the in-memory JPEG.
		if (bitmap==null) {
			return sendPhotoPacketsStream(destFilePath, maxExpectedPackets, fileSize, sourceFilePath);
		} else {
			return sendPhotoPacketsBitmap(destFilePath, maxExpectedPackets, fileSize, bitmap);
		}


	}

	/**
	 * compresses the bitmap to JPEG bytes
	 *
	 * @return the bytes, or null if there is no bitmap
	 */
	private byte[] getBitmapBytes(final Bitmap image) {
		// Null in gives null out, which callers treat as an undecodable photo.
		if (image == null) return null;

		ByteArrayOutputStream baos = null;
		byte[] bitmap = null;
		try {
			baos = new ByteArrayOutputStream();

			// Quality 100 keeps the most detail, at the cost of larger uploads and more packets.
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			bitmap = baos.toByteArray();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {e.printStackTrace();}
			}
		}

		return bitmap;
	}


	// logic for bitmaps

	private String sendPhotoPacketsBitmap(String destFilePath,
	                                      int maxExpectedPackets, long fileSize, byte[] bitmap) throws Exception {
		// Stays null unless the server acknowledges a packet index other than the expected one.
		String packetErrorResult = null;

		// start upload packet
		String[] packetRes = Startsendfilepacketwithtablet(
				destFilePath, maxExpectedPackets, fileSize);
		// Null means no connection. On an error the start response holds the message at index 1.
		if (packetRes == null) {
			return null;
		} else if (!packetRes[0].equals("0")) {
			return packetRes[1];
		}

		// send upload packets
		int packetId = Integer.parseInt(packetRes[1]);
		// Starts from the index the server reports, so an interrupted upload of the same file name
		// can resume instead of restarting at 0.
		int nextExpectedPacket = packetId;
		String packet = "";

		for (; packetId < maxExpectedPackets; packetId++) {
			int size = mBlockSize;
			// Byte offset of this packet; packet 2 of the 100000-byte example starts at 98304.
			int startRange = packetId * mBlockSize;

			// check end
			if (packetId == maxExpectedPackets - 1) {
				// The last packet carries only the remainder: 100000 - 98304 = 1696 bytes in the
				// example.
				size = (int) fileSize - startRange;
			}

			// copy block from byte array->new byte array
			byte[] copyOfRange = Arrays.copyOfRange(bitmap, startRange, startRange + size);

			// Each packet is Base64 encoded separately, so the server decodes packets
			// independently.
			packet = Base64.encodeToString(copyOfRange, Base64.DEFAULT);

			packetRes = sendfilepacketwithtablet(packet,
					nextExpectedPacket);

			if (packetRes == null) {
				return null;
			} else if (!packetRes[0].equals("0")) {
				// On an error the packet response holds the message at index 0, the reverse of the
				// start response.
				return packetRes[0];
			}

			int returnedPacketId = Integer.parseInt(packetRes[1]);
			nextExpectedPacket++;
			// The server must answer with exactly the next index. Any other value stops the loop
			// and skips the finish request, so a partial file is never finalized.
			if (returnedPacketId != nextExpectedPacket) {
				packetErrorResult = mContext.getString(R.string.toast_attachment_error) + "not expecting next packet";
				break;
			}
		}
		if (packetErrorResult == null) {
			// Finishes only when every packet was acknowledged in order.
			return finishsendfilepacketwithtablet(destFilePath, maxExpectedPackets);
		}
		return packetErrorResult;
	}

	// logic for streams
	private String sendPhotoPacketsStream(String destFilePath,
	                                      int maxExpectedPackets, long fileSize, String sourceFilePath) throws Exception {
		String[] packetRes;
		String[] subPacketRes = null;

		// start upload packet
		packetRes = Startsendfilepacketwithtablet(
				destFilePath, maxExpectedPackets, fileSize);
		if (packetRes == null) {
			return null;
		} else if (!packetRes[0].equals("0")) {
			// As in the bitmap path, the start response's error message is at index 1.
			return packetRes[1];
		}

		// send upload packets
		int nextExpectedPacket = Integer.parseInt(packetRes[1]);
		Log.d(UploadTransaction.class.getName(), "sendPhotoStream - start nextExpectedPacket: " + nextExpectedPacket);
		// The offset and buffer size are derived from the server's resume index, not from 0.
		int startRange = nextExpectedPacket * mBlockSize;
		int remainingPacketSize = mBlockSize;
		// If the resume point is already the last packet, the buffer is sized to the remainder
		// instead of a full block.
		if (nextExpectedPacket == maxExpectedPackets - 1) {
			Log.d(UploadTransaction.class.getName(), "sendPhotoStream - last packet");
			remainingPacketSize = (int) fileSize - startRange;
		}
		Log.d(UploadTransaction.class.getName(), "sendPhotoStream - remainingPacketSize: " + remainingPacketSize);
		// This buffer is reused for every full-size packet and reallocated only for the last one.
		byte[] packetData = new byte[remainingPacketSize];

		// keeps sending the packet the server asks for next until the file is read completely
		subPacketRes = sendSubPacket(sourceFilePath,
				startRange, packetData, remainingPacketSize, nextExpectedPacket);
		// Each server reply names the next packet to send. After the last packet the server points
		// past the end of the file, the read finds no data, and sendSubPacket returns DONE. With 3
		// packets, index 3 gives offset 147456, which is beyond 100000 bytes.
		while (subPacketRes != null) {
			if (subPacketRes[0].equals("DONE")) {
				break;
			}
			// Index 0 holds the server message for a packet error.
			if (!subPacketRes[0].equals("0")) {
				return subPacketRes[0];
			}

			int packetId = Integer.parseInt(subPacketRes[1]);
			startRange = packetId * mBlockSize;
			// Only the final packet shrinks the buffer, to fileSize - startRange bytes.
			if (packetId == maxExpectedPackets - 1) {
				remainingPacketSize = (int) fileSize - startRange;
				packetData = new byte[remainingPacketSize];
			}

			subPacketRes = sendSubPacket(sourceFilePath, startRange,
					packetData, remainingPacketSize, packetId);
		}

		// Null from sendSubPacket means an exception or no connection, so the finish request is
		// skipped.
		if (subPacketRes == null) {
			return null;
		}
		return finishsendfilepacketwithtablet(destFilePath,
				maxExpectedPackets);
	}

	private String[] sendSubPacket(String sourceFilePath,
	                               int startRange, byte[] packetData, int remainingPacketSize,
	                               int nextPacketNo) {

		FileInputStream fis = null;

		try {
			// The file is reopened and skipped to the offset for every packet, so no stream stays
			// open across server round trips.
			fis = new FileInputStream(sourceFilePath);
			fis.skip(startRange);

			int len = fis.read(packetData, 0, remainingPacketSize);
			// Reading nothing at the offset means the whole file has been sent; DONE is a local
			// marker, never a server reply.
			if (len <= 0) {
				return new String[]{"DONE", ""};
			} else {
				// The whole buffer is encoded, sized to remainingPacketSize by the caller.
				String packetData64 = Base64.encodeToString(packetData,
						Base64.DEFAULT);
				return sendfilepacketwithtablet(packetData64,
						nextPacketNo);
			}

		} catch (Exception e) {
			// Any exception here becomes null, which the callers treat as a connection failure.
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * sends the entire photo at one time
	 */
	private String sendfilewithtablet(String destFilePath,
	                                  String photoData64, Timestamp timestampSend) throws Exception {

		// Values are concatenated without escaping; the Base64 text from Base64.DEFAULT contains
		// line breaks inside the filedata element.
		String sendDataXmlString = "<data>" + "<device>" + "<tabletid>"
				+ mTabletId + "</tabletid>" + "</device>"
				+ "<function>sendfilewithtablet</function>" + "<username>"
				+ mUserName + "</username>" + "<password>" + mPassword
				+ "</password>" + "<filename>" + destFilePath + "</filename>"
				+ "<filedata>" + photoData64 + "</filedata>" + "</data>";

		String result = mSendData.sendDataCall(sendDataXmlString,
				ServiceType.FORM_MANAGER);

		// Returns "0" on success, the server message on error, or the no-connection message.
		return processDefaultResponse(result);
	}


	/**
	 * starts packet for receiving, returns next expected packet
	 *
	 * @return packet info or error
	 */
	private String[] Startsendfilepacketwithtablet(String destFilePath,
	                                               int maxPackets, long photoSize) throws Exception {

		// Announces the packet count, block size and total size that the following packet requests
		// use.
		String packetXmlString = "<data>"
				+ "<device>"
				+ "<tabletid>"
				+ mTabletId
				+ "</tabletid>"
				+ "</device>"
				+ "<function>Startsendfilepacketwithtablet</function>"
				+ "<username>"
				+ mUserName
				+ "</username>"
				+ "<password>"
				+ mPassword
				+ "</password>"
				+ "<filename>"
				+ destFilePath
				+ "</filename>"
				+ "<maxpackets>"
				+ maxPackets
				+ "</maxpackets>"
				+ "<blocksize>"
				+ mBlockSize
				+ "</blocksize>"
				+ "<filesize>"
				+ photoSize
				+ "</filesize>"
				+ "</data>";

		String result = mSendData.sendDataCall(packetXmlString,
				ServiceType.FORM_MANAGER);

		// Null from the sender means no connection, passed up as null.
		if (result == null) {
			return null; //connection error
		}

		ByteArrayInputStream is = null;
		try {
			// convert to an dom element from xml string
			is = new ByteArrayInputStream(result.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);

			// get response node info
			Element responseNode = (Element) (doc.getElementsByTagName(
					"response").item(0));
			// A reply without a response element makes item(0) null, so this throws, and
			// uploadTransactionCall turns that into null.
			NodeList sublist = responseNode.getChildNodes();
			int length = sublist.getLength();

			String errorCode = ""; // 0 if sucesss
			String message = "";
			String nextpacketid = ""; // next packet index the server expects

			for (int i = 0; i < length; i++) {
				Node subNode = sublist.item(i);

				// Only element children are read, so whitespace text nodes between tags are
				// ignored.
				if (subNode.getNodeType() == Node.ELEMENT_NODE) {
					String nodeName = subNode.getNodeName();

					if (nodeName.equals("errorcode")) {
						errorCode = subNode.getTextContent();
					} else if (nodeName.equals("message")) {
						message = subNode.getTextContent();
					} else if (nodeName.equals("nextpacketid")) {
						nextpacketid = subNode.getTextContent();
					}
				}
			}

			// Success returns {errorCode, nextpacketid}; failure returns {errorCode, message}.
			if (errorCode.equals("0")) {
				String[] result_uxt = {errorCode, nextpacketid};
				return result_uxt;
			} else {
				Log.w(TAG, "Startsendfilepacketwithtablet - " + "errorcode: "
						+ errorCode + ", " + "message: " + message);
				String[] result_uxt = {errorCode, message};
				return result_uxt;
			}

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignore) {
				}
			}

		}
	}

	/**
	 * sends an individual packet of chunked photo
	 */
	private String[] sendfilepacketwithtablet(String photoData64,
	                                          int packetId) throws Exception {

		// Packets carry only their index, not the file name, so they belong to whichever upload
		// the last start request opened.
		String packetXmlString = "<data>" + "<device>" + "<tabletid>"
				+ mTabletId + "</tabletid>" + "</device>"
				+ "<function>sendfilepacketwithtablet</function>"
				+ "<username>" + mUserName + "</username>" + "<password>"
				+ mPassword + "</password>" + "<filedata>" + photoData64
				+ "</filedata>" + "<packetindex>" + packetId + "</packetindex>"
				+ "</data>";

		String result = mSendData.sendDataCall(packetXmlString,
				ServiceType.FORM_MANAGER);

		// if couldn't connect
		if (result == null) {
			return null;
		}

		ByteArrayInputStream is = null;
		try {
			// convert to an dom element from xml string
			is = new ByteArrayInputStream(result.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);

			// get response node info
			Element responseNode = (Element) (doc.getElementsByTagName(
					"response").item(0));
			NodeList sublist = responseNode.getChildNodes();
			int length = sublist.getLength();

			String errorCode = ""; // 0 if sucesss
			String message = "";
			String nextpacketid = ""; // next packet index the server expects

			for (int i = 0; i < length; i++) {
				Node subNode = sublist.item(i);

				if (subNode.getNodeType() == Node.ELEMENT_NODE) {
					String nodeName = subNode.getNodeName();

					if (nodeName.equals("errorcode")) {
						errorCode = subNode.getTextContent();
					} else if (nodeName.equals("message")) {
						message = subNode.getTextContent();
					} else if (nodeName.equals("nextpacketid")) {
						nextpacketid = subNode.getTextContent();
					}
				}
			}

			// ok
			if (errorCode.equals("0")) {
				String[] result_uxt = {errorCode, nextpacketid};
				return result_uxt;
			} else {
				Log.w(TAG, "sendfilepacketwithtablet - " + "errorcode: "
						+ errorCode + ", " + "message: " + message);
				// error
				String[] result_uxt = {message, errorCode};
				// Unlike the start response, a failed packet returns {message, errorCode}.
				return result_uxt;
			}

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignore) {
				}
			}

		}

	}

	/**
	 * finishes packet upload
	 */
	private String finishsendfilepacketwithtablet(String destFilePath,
	                                              int maxExpectedPackets) throws Exception {

		// Sent only after all packets are acknowledged; maxpackets repeats the count from the
		// start request.
		String sendDataXmlString = "<data>" + "<device>" + "<tabletid>"
				+ mTabletId + "</tabletid>" + "</device>"
				+ "<function>finishsendfilepacketwithtablet</function>"
				+ "<username>" + mUserName + "</username>" + "<password>"
				+ mPassword + "</password>" + "<filename>" + destFilePath
				+ "</filename>" + "<maxpackets>" + maxExpectedPackets
				+ "</maxpackets>" + "</data>";

		String result = mSendData.sendDataCall(sendDataXmlString,
				ServiceType.FORM_MANAGER);

		// Uses the same parsing as single-request uploads, so its result follows the same
		// three-way convention.
		return processDefaultResponse(result);
	}


	/**
	 * Creates XML for transtable
	 */
	public String getTransactionXml(HashMap<String, Timestamp> sentFiles,
	                                Date receivedTime, Date sentTime, GpsUnit gpsLocation, long prepopId) {
		// A new formatter on each call; it uses the device's default time zone and has no offset
		// in the pattern.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS");

		StringBuilder transTableBuilder = new StringBuilder();

		transTableBuilder.append("<dtran xmlns=\"http://forms.example/xml/routertrans\">\n");
		transTableBuilder.append("  <form>\n");
		transTableBuilder.append("    <formtran id=\"1\"");
		// The prepopkey attribute appears only when a prepop form is linked, that is when prepopId
		// is not -1.
		if (prepopId!=-1) {
			transTableBuilder.append("  prepopkey=\""+prepopId+"\"");
		}
		transTableBuilder.append(">\n");
		transTableBuilder.append("      <files>\n");

		// HashMap iteration order is not insertion order, so the att entries may not follow the
		// photo counter.
		for (String key : sentFiles.keySet()) {
			transTableBuilder.append("        <att filename=\"" + key +
					"\" type=\"img\"" +
					" sendtime=\"" + dateFormat.format(sentFiles.get(key)) + "\"" +
					" />\n");
		}
		transTableBuilder.append("      </files>\n");
		transTableBuilder.append("    </formtran>\n");
		// The pgc entry always uses the fixed name filename1, with the transaction's added date as
		// recvtime.
		transTableBuilder.append("    <pgc filename=\"filename1\"" +
				" recvtime=\"" + dateFormat.format(receivedTime) + "\"" +
				" sendtime=\"" + dateFormat.format(sentTime) + "\"" +
				" />\n");

		// uploadTransactionCall always passes a unit; this guard only matters to other callers of
		// this public method.
		if (gpsLocation != null) {
			transTableBuilder.append("    <gpsloc" +
					" acc=\"" + gpsLocation.Accuracy + "\"" +
					" long=\"" + gpsLocation.Long + "\"" +
					" lat=\"" + gpsLocation.Lat + "\"" +
					" alt=\"" + gpsLocation.Alt + "\"" +
					" time=\"" + dateFormat.format(gpsLocation.TimeStamp) + "\"" +
					" />\n");
		}

		transTableBuilder.append("  </form>\n");
		transTableBuilder.append("</dtran>");

		return transTableBuilder.toString();
	}

	/**
	 * sends the XML data for the transaction, and pen data
	 */
	private String saveeformwithxml(Transaction transaction,
	                                String xmlData, String transactionXmlData, Timestamp timestampSend) throws Exception {

		// Only the pen data XML is filtered; the stroke XML and the transaction XML are inserted
		// unchanged.
		xmlData = whitelistData(xmlData);

		// Reads the tablet id from InkworksService again instead of using mTabletId, which came
		// from the same call.
		String sendDataXmlString = "<data>" + "<device>" + "<tabletid>" + InkworksService.getTabletId() + "</tabletid>" + "</device>"
				+ "<function>saveeformwithxml</function>" + "<username>"
				+ mUserName + "</username>" + "<password>" + mPassword + "</password>"
				+ "<xmldata>" + xmlData + "</xmldata>"
				+ "<pendata>" + transaction.getStrokesXml() + "</pendata>"
				+ "<applicationkey>" + transaction.getFormId() + "</applicationkey>"
				+ "<transactionxmldata>" + transactionXmlData + "</transactionxmldata>" + "</data>";

		String result = mSendData.sendDataCall(sendDataXmlString,
				ServiceType.FORM_MANAGER);

		return processDefaultResponse(result);
	}


	/**
	 * parses a standard server response
	 *
	 * @return "0" on success, otherwise the server message
	 */
	private String processDefaultResponse(String result) throws Exception {

		// A missing reply becomes the localized no-connection text rather than null, so callers
		// see an ordinary error message.
		if (result == null) {
			return mContext.getString(R.string.toast_form_sending_failed_no_connection);
		}

		String errorCode;
		String message;
		ByteArrayInputStream is = null;
		try {
			// convert xml string to doc
			is = new ByteArrayInputStream(result.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);

			// get response information
			Element responseNode = (Element) (doc.getElementsByTagName(
					"response").item(0));
			NodeList sublist = responseNode.getChildNodes();
			int length = sublist.getLength();

			errorCode = "";
			message = "";

			for (int i = 0; i < length; i++) {
				Node subNode = sublist.item(i);

				if (subNode.getNodeType() == Node.ELEMENT_NODE) {

					String nodeName = subNode.getNodeName();
					if (nodeName.equals("errorcode")) {
						errorCode = subNode.getTextContent();
					} else if (nodeName.equals("message")) {
						message = subNode.getTextContent();
					}

				}
			}

			// if success
			if (errorCode.equals("0")) {
				// The literal "0" is the only success value; every caller compares against it.
				return "0";
			} else {

				// if error
				Log.w(TAG, "processDefaultResponse - " + "errorcode: "
						+ errorCode + ", " + "message: " + message);
				// If the server sent no message element, the caller gets an empty string as the
				// error.
				return message;

			}

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignore) {
				}
			}

		}

	}


	private void toastMessage(final String toastMessage) {

		// Toasts must be shown on the UI thread, while uploads run on the calling thread.
		runOnUiThread(new Runnable() {

			public void run() {

				Toast.makeText(
						InkworksService.getInstance().getMainInstance(),
						toastMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void runOnUiThread(Runnable toast) {

		// Any exception, such as a NullPointerException when no main instance is available, is
		// swallowed, so the toast is silently dropped.
		try {
			InkworksService.getInstance().getMainInstance()
					.runOnUiThread(toast);
		} catch (Exception e) {
		}
	}
}
