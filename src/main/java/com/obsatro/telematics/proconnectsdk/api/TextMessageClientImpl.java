/*
 * Client side of the text-message service. Each public method wraps one AIDL call in an anonymous
 * ClientCall and hands it to the inherited execute, and doIt forwards the caller identity and
 * result stub it is given to the matching service method. Query and action methods use the
 * one-argument execute and return its value, typed by the ClientCall's parameter. The
 * set...Callback methods pass the caller's Callback to the two-argument execute and return
 * nothing. The service used inside doIt is not declared here, and createFrom produces the
 * TextMessageServiceAidl type it is called through.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.DeleteTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageNotifiedRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageReadRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessageDeleted;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessageSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextStatusMessage;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextStatusMessageSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.service.TextMessageClient;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.service.TextMessageServiceAidl;

import java.util.List;

/**
 * Implementation of {@link TextMessageClient}.
 */
class TextMessageClientImpl extends AbstractClientImpl<TextMessageServiceAidl> implements TextMessageClient
{
    /**
     * The identity goes to the superclass; each doIt here forwards whatever identity it receives
     * as the first argument of the service call.
     */
    TextMessageClientImpl(final CallerIdentity callerIdentity)
    {
        super(callerIdentity);
    }

    /**
     * Stub.asInterface returns null for a null binder, the local implementation when the binder
     * lives in this process, and otherwise a proxy that marshals each call across processes.
     */
    @Override
    TextMessageServiceAidl createFrom(final IBinder binder)
    {
        return TextMessageServiceAidl.Stub.asInterface(binder);
    }

    /** {@inheritDoc} */
    @Override
    public void setOnNewTextMessageCallback(final Callback<TextMessage> callback)
    {
        // This registers a listener instead of fetching a value: the Callback goes to execute, and
        // the stub handed to doIt is given to the service, through which later TextMessage results
        // can come back.
        execute(callback, new ClientCall<TextMessage>()
        {
            @Override
            public void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TextMessage> stub) throws RemoteException
            {
                service.setOnNewTextMessageCallback(callerIdentity, stub);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void setOnTextMessageUpdatedCallback(final Callback<TextMessage> callback)
    {
        // Same registration pattern as the new-message listener, but through the service's
        // update-listener method.
        execute(callback, new ClientCall<TextMessage>()
        {
            @Override
            public void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TextMessage> stub) throws RemoteException
            {
                service.setOnTextMessageUpdatedCallback(callerIdentity, stub);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void setOnTextMessageDeletedCallback(final Callback<TextMessageDeleted> callback)
    {
        // The results here are TextMessageDeleted, not TextMessage, so the ClientCall and stub are
        // typed to match the Callback's type.
        execute(callback, new ClientCall<TextMessageDeleted>()
        {
            @Override
            public void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TextMessageDeleted> stub) throws RemoteException
            {
                service.setOnTextMessageDeletedCallback(callerIdentity, stub);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public List<TextMessage> getTextMessageList()
    {
        // doIt ignores anything the service call returns; the list comes back through the stub,
        // and execute returns it typed as List<TextMessage>.
        return execute(new ClientCall<List<TextMessage>>()
        {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<List<TextMessage>> stub)
                    throws RemoteException
            {
                service.getTextMessageList(callerIdentity, stub);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public TextMessageSendStatus sendTextMessage(final SendTextMessageRequest sendTextMessageRequest)
    {
        return execute(new ClientCall<TextMessageSendStatus>()
        {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TextMessageSendStatus> stub)
                    throws RemoteException
            {
                // AssertTool.notNull throws IllegalArgumentException for a null request, but only
                // when doIt runs inside execute, not on entry to sendTextMessage.
                service.sendTextMessage(callerIdentity, AssertTool.notNull(sendTextMessageRequest), stub);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public TextMessage setTextMessageNotified(final SetTextMessageNotifiedRequest setTextMessageNotifiedRequest)
    {
        return execute(new ClientCall<TextMessage>()
        {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TextMessage> stub) throws RemoteException
            {
                // The null check runs inside doIt, so a null request fails only once execute
                // invokes the call.
                service.setTextMessageNotified(callerIdentity, AssertTool.notNull(setTextMessageNotifiedRequest), stub);
            }
        });
    }

    @Override
    public TextMessageDeleted deleteTextMessage(final DeleteTextMessageRequest deleteTextMessageRequest)
    {
        return execute(new ClientCall<TextMessageDeleted>()
        {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TextMessageDeleted> stub) throws RemoteException
            {
                // The deletion outcome is returned as TextMessageDeleted, the same type the
                // deletion listener receives.
                service.deleteTextMessage(callerIdentity, AssertTool.notNull(deleteTextMessageRequest), stub);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public Long getNumberOfUnreadMessages()
    {
        return execute(new ClientCall<Long>()
        {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<Long> stub) throws RemoteException
            {
                service.getNumberOfUnreadMessages(callerIdentity, stub);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public TextMessage setTextMessageRead(final SetTextMessageReadRequest setTextMessageReadRequest)
    {
        return execute(new ClientCall<TextMessage>()
        {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TextMessage> stub) throws RemoteException
            {
                service.setTextMessageRead(callerIdentity, setTextMessageReadRequest, stub);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void setOnTextStatusMessageListReconfiguredCallback(final Callback<List<TextStatusMessage>> callback)
    {
        // Each notification on this listener carries a whole List<TextStatusMessage> rather than a
        // single entry, so the ClientCall is typed with the list.
        execute(callback, new ClientCall<List<TextStatusMessage>>()
        {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<List<TextStatusMessage>> stub) throws RemoteException
            {
                service.setOnTextStatusMessageListReconfiguredCallback(callerIdentity, stub);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public List<TextStatusMessage> getTextStatusMessageList()
    {
        // The call takes no request; only the caller identity and the stub are sent.
        return execute(new ClientCall<List<TextStatusMessage>>()
        {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<List<TextStatusMessage>> stub)
                    throws RemoteException
            {
                service.getTextStatusMessageList(callerIdentity, stub);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public TextStatusMessageSendStatus sendTextStatusMessage(
            final SendTextStatusMessageRequest sendTextStatusMessageRequest)
    {
        return execute(new ClientCall<TextStatusMessageSendStatus>()
        {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<TextStatusMessageSendStatus> stub)
                    throws RemoteException
            {
                // The request is null-checked inside doIt, so an IllegalArgumentException surfaces
                // from within execute.
                service.sendTextStatusMessage(callerIdentity, AssertTool.notNull(sendTextStatusMessageRequest), stub);
            }
        });
    }
}
