/*
 * Defines twelve SipService operations and carries them across a binder. On the service side,
 * Stub.onTransact reads the transaction code, checks the interface token, calls the matching
 * abstract method and writes the result into the reply. On the client side, Proxy writes the token
 * and an optional int into a Parcel, sends it with transact, then reads the reply. Both sides
 * share DESCRIPTOR and the TRANSACTION_ codes. The order of values that onTransact writes must
 * match the order of reads in Proxy: exception header first, then a 1/0 int for a boolean, a plain
 * int, or a presence flag followed by the Parcelable.
 */
package com.allaza.AGEphone.Service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.allaza.AGEphone.Activity.SipStatus.SipStatus;
import com.allaza.AGEphone.Helper.ParkState;
import com.allaza.AGEphone.Push.PushStatus;

/**
 * Binder interface of SipService (what SipService.onBind returns). The activity process reaches
 * the service through it, in the same process directly and from another process through the
 * Proxy below, in the form an AIDL interface takes.
 */
public interface ServiceBinderInterface extends IInterface
{
    SipStatus getSipStatus() throws RemoteException;

    ParkState getParkState() throws RemoteException;

    SipServiceState.ReadyState getReadyState() throws RemoteException;

    void stopVibration() throws RemoteException;

    void stopRingtone() throws RemoteException;

    boolean isPlayingRingtone() throws RemoteException;

    PushStatus getPushStatus() throws RemoteException;

    void requestCallMediaDumpData(int callId) throws RemoteException;

    void triggerPushRegister() throws RemoteException;

    int getMissedCallCount() throws RemoteException;

    void clearMissedCallCount() throws RemoteException;

    boolean hasRestartCommand() throws RemoteException;

    /**
     * Implemented by the service; clients get an instance through asInterface().
     */
    abstract class Stub extends Binder implements ServiceBinderInterface
    {
        /**
         * Written by Proxy as the interface token, checked by enforceInterface, and used as the
         * key for attachInterface/queryLocalInterface, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.allaza.AGEphone.Service.ServiceBinderInterface";

        /**
         * The codes are consecutive from FIRST_CALL_TRANSACTION (1), so hasRestartCommand is 1 +
         * 11 = 12. The range check in onTransact assumes TRANSACTION_hasRestartCommand is the
         * highest code, so a new method needs the next number and that check must move with it.
         */
        static final int TRANSACTION_getSipStatus = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getParkState = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getReadyState = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_stopVibration = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_stopRingtone = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isPlayingRingtone = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getPushStatus = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_requestCallMediaDumpData = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_triggerPushRegister = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getMissedCallCount = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_clearMissedCallCount = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_hasRestartCommand = IBinder.FIRST_CALL_TRANSACTION + 11;

        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it, which lets asInterface skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service itself when it runs in this process, else a proxy that calls it
         * through the binder.
         */
        public static ServiceBinderInterface asInterface(IBinder binder)
        {
            // A null binder gives a null interface, so callers have to check the result.
            if (binder == null)
            {
                return null;
            }

            // queryLocalInterface is non-null only when the binder object lives in this process;
            // for a remote binder it returns null and the Proxy is used.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof ServiceBinderInterface)
            {
                return (ServiceBinderInterface) localInterface;
            }
            // A new Proxy is created on each call; nothing is cached here.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Codes outside this range, such as the system's INTERFACE_TRANSACTION, go to Binder's
            // default handling, which also answers false for unknown codes.
            if (code < IBinder.FIRST_CALL_TRANSACTION || code > TRANSACTION_hasRestartCommand)
            {
                return super.onTransact(code, data, reply, flags);
            }

            // Throws SecurityException when the token the caller wrote differs from DESCRIPTOR,
            // before any argument is read.
            data.enforceInterface(DESCRIPTOR);

            switch (code)
            {
                case TRANSACTION_getSipStatus:
                    reply.writeNoException();
                    writeParcelable(reply, getSipStatus());
                    break;
                case TRANSACTION_getParkState:
                    reply.writeNoException();
                    writeParcelable(reply, getParkState());
                    break;
                case TRANSACTION_getReadyState:
                    reply.writeNoException();
                    writeParcelable(reply, getReadyState());
                    break;
                case TRANSACTION_stopVibration:
                    stopVibration();
                    reply.writeNoException();
                    break;
                case TRANSACTION_stopRingtone:
                    stopRingtone();
                    reply.writeNoException();
                    break;
                case TRANSACTION_isPlayingRingtone:
                    // A boolean travels as int 1 or 0; Proxy turns it back by comparing with 0.
                    boolean isPlayingRingtone = isPlayingRingtone();
                    reply.writeNoException();
                    reply.writeInt(isPlayingRingtone ? 1 : 0);
                    break;
                case TRANSACTION_getPushStatus:
                    PushStatus pushStatus = getPushStatus();
                    reply.writeNoException();
                    writeParcelable(reply, pushStatus);
                    break;
                case TRANSACTION_requestCallMediaDumpData:
                    // Reads the single int that Proxy.call wrote right after the interface token.
                    requestCallMediaDumpData(data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_triggerPushRegister:
                    triggerPushRegister();
                    reply.writeNoException();
                    break;
                case TRANSACTION_getMissedCallCount:
                    int missedCallCount = getMissedCallCount();
                    reply.writeNoException();
                    reply.writeInt(missedCallCount);
                    break;
                case TRANSACTION_clearMissedCallCount:
                    clearMissedCallCount();
                    reply.writeNoException();
                    break;
                case TRANSACTION_hasRestartCommand:
                    boolean hasRestartCommand = hasRestartCommand();
                    reply.writeNoException();
                    reply.writeInt(hasRestartCommand ? 1 : 0);
                    break;
            }
            // Every code that passed the range check is handled by one case, so true is returned
            // for all of them.
            return true;
        }

        private static void writeParcelable(Parcel reply, Parcelable value)
        {
            // A leading 0 stands for null, as in AIDL generated code.
            if (value == null)
            {
                reply.writeInt(0);
            }
            else
            {
                reply.writeInt(1);
                // The flag tells the object that it is being written as a return value.
                value.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }
        }

        /**
         * Client-side implementation around the remote binder. Each method blocks until the
         * service has replied.
         */
        private static class Proxy implements ServiceBinderInterface
        {
            private final IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            /**
             * Sends one call with an optional int argument and returns the reply; the caller
             * recycles it.
             */
            private Parcel call(int code, Integer argument) throws RemoteException
            {
                // Both Parcels come from the system pool. data is always recycled in the finally
                // block. On success, ownership of reply passes to the caller.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (argument != null)
                    {
                        data.writeInt(argument);
                    }
                    // Flags 0 make this a synchronous call, so the calling thread waits for
                    // onTransact to finish on the other side.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply. Otherwise
                    // it consumes the no-exception header, so the next read starts at the payload.
                    reply.readException();
                    return reply;
                }
                catch (RemoteException | RuntimeException e)
                {
                    // On failure the reply is recycled before rethrowing, because the caller never
                    // receives it.
                    reply.recycle();
                    throw e;
                }
                finally
                {
                    data.recycle();
                }
            }

            private <T> T callForParcelable(int code, Parcelable.Creator<T> creator) throws RemoteException
            {
                Parcel reply = call(code, null);
                try
                {
                    // Reads the presence flag written by writeParcelable; 0 gives null. The
                    // creator must read fields in the same order as the type's writeToParcel.
                    return reply.readInt() != 0 ? creator.createFromParcel(reply) : null;
                }
                finally
                {
                    reply.recycle();
                }
            }

            private int callForInt(int code) throws RemoteException
            {
                Parcel reply = call(code, null);
                try
                {
                    // Reads the one int that onTransact wrote after writeNoException.
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                }
            }

            @Override
            public SipStatus getSipStatus() throws RemoteException
            {
                // Uses SipStatus.CREATOR to rebuild the status that the service wrote with
                // writeParcelable.
                return callForParcelable(TRANSACTION_getSipStatus, SipStatus.CREATOR);
            }

            @Override
            public ParkState getParkState() throws RemoteException
            {
                return callForParcelable(TRANSACTION_getParkState, ParkState.CREATOR);
            }

            @Override
            public SipServiceState.ReadyState getReadyState() throws RemoteException
            {
                return callForParcelable(TRANSACTION_getReadyState, SipServiceState.ReadyState.CREATOR);
            }

            @Override
            public void stopVibration() throws RemoteException
            {
                // A void call still waits for the reply so that remote exceptions surface. The
                // reply is then recycled without reading a payload.
                call(TRANSACTION_stopVibration, null).recycle();
            }

            @Override
            public void stopRingtone() throws RemoteException
            {
                call(TRANSACTION_stopRingtone, null).recycle();
            }

            @Override
            public boolean isPlayingRingtone() throws RemoteException
            {
                return callForInt(TRANSACTION_isPlayingRingtone) != 0;
            }

            @Override
            public PushStatus getPushStatus() throws RemoteException
            {
                return callForParcelable(TRANSACTION_getPushStatus, PushStatus.CREATOR);
            }

            @Override
            public void requestCallMediaDumpData(int callId) throws RemoteException
            {
                // callId is boxed into the optional argument and is the only value written after
                // the token.
                call(TRANSACTION_requestCallMediaDumpData, callId).recycle();
            }

            @Override
            public void triggerPushRegister() throws RemoteException
            {
                call(TRANSACTION_triggerPushRegister, null).recycle();
            }

            @Override
            public int getMissedCallCount() throws RemoteException
            {
                return callForInt(TRANSACTION_getMissedCallCount);
            }

            @Override
            public void clearMissedCallCount() throws RemoteException
            {
                call(TRANSACTION_clearMissedCallCount, null).recycle();
            }

            @Override
            public boolean hasRestartCommand() throws RemoteException
            {
                return callForInt(TRANSACTION_hasRestartCommand) != 0;
            }
        }
    }
}
