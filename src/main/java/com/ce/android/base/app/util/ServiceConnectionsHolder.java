/*
 * Binds the SDK services for operation codes 9, 10 and 15 and caches the service objects their
 * local binders return. bind stores a ServiceConnection in connections before asking the platform,
 * so repeated bind calls for one code return early even while the first connection is pending.
 * onServiceConnected then fills services and notifies the listener. The is...Connected getters
 * read services, so they stay false until that callback has run. unbind removes both entries,
 * which lets a later bind start again.
 */
package com.ce.android.base.app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.SparseArray;

import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.offers.DistributedOfferRedeemService;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.util.LocalBinder;

/**
 * Holds the SDK services that screens share, bound by operation code through
 * IncentivioAplication.bindService(int), and tells its one listener when each connects.
 */
public class ServiceConnectionsHolder {

    /**
     * Each code is a key in both arrays and is mapped to a service class by serviceClass; any
     * other value makes bind throw.
     */
    public static final int OPERATION_ACTIVITY_BASED_CONTENT = 9;
    public static final int OPERATION_DISTRIBUTED_OFFER = 10;
    public static final int OPERATION_DISTRIBUTED_OFFER_REDEEM = 15;

    public interface ServiceConnectionsHolderListener {
        void onServiceConnected(int operation);

        void onServiceDisconnected(int operation);
    }

    private static ServiceConnectionsHolder instance;

    private final SparseArray<Object> services = new SparseArray<>();
    private final SparseArray<ServiceConnection> connections = new SparseArray<>();
    /**
     * Only one listener is held. Setting a new one replaces the previous one, and it receives the
     * callbacks for every operation.
     */
    private ServiceConnectionsHolderListener listener;

    public static ServiceConnectionsHolder getInstance() {
        if (instance == null) {
            instance = new ServiceConnectionsHolder();
        }
        return instance;
    }

    public void setServiceConnectionsHolderListener(ServiceConnectionsHolderListener listener) {
        this.listener = listener;
    }

    public boolean isDistributedOfferServiceConnected() {
        return services.get(OPERATION_DISTRIBUTED_OFFER) != null;
    }

    public DistributedOfferService getDistributedOfferService() {
        return (DistributedOfferService) services.get(OPERATION_DISTRIBUTED_OFFER);
    }

    public boolean isActivityBasedContentServiceConnected() {
        return services.get(OPERATION_ACTIVITY_BASED_CONTENT) != null;
    }

    public ActivityBasedContentService getActivityBasedContentService() {
        return (ActivityBasedContentService) services.get(OPERATION_ACTIVITY_BASED_CONTENT);
    }

    public boolean isDistributedOfferRedeemServiceConnected() {
        return services.get(OPERATION_DISTRIBUTED_OFFER_REDEEM) != null;
    }

    public DistributedOfferRedeemService getDistributedOfferRedeemService() {
        return (DistributedOfferRedeemService) services.get(OPERATION_DISTRIBUTED_OFFER_REDEEM);
    }

    /**
     * Binds the service for the operation unless a bind for it is already under way or done.
     */
    public void bind(Context context, final int operation) {
        if (connections.get(operation) != null) {
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder must be a LocalBinder, or the cast throws ClassCastException. The
                // listener is told only after the service is stored, so its getter already returns
                // the service.
                services.put(operation, ((LocalBinder<?>) binder).getService());
                if (listener != null) {
                    listener.onServiceConnected(operation);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The connection stays in connections, so bind keeps returning early, and the same
                // connection receives onServiceConnected again if the platform reconnects.
                services.remove(operation);
                if (listener != null) {
                    listener.onServiceDisconnected(operation);
                }
            }
        };
        connections.put(operation, connection);
        context.bindService(new Intent(context, serviceClass(operation)), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind(Context context, int operation) {
        ServiceConnection connection = connections.get(operation);
        if (connection != null) {
            connections.remove(operation);
            // unbindService does not call onServiceDisconnected, so the listener is not told of
            // this removal.
            services.remove(operation);
            context.unbindService(connection);
        }
    }

    private static Class<?> serviceClass(int operation) {
        switch (operation) {
            case OPERATION_ACTIVITY_BASED_CONTENT:
                return ActivityBasedContentService.class;
            case OPERATION_DISTRIBUTED_OFFER:
                return DistributedOfferService.class;
            case OPERATION_DISTRIBUTED_OFFER_REDEEM:
                return DistributedOfferRedeemService.class;
            default:
                throw new IllegalArgumentException("Unknown service operation " + operation);
        }
    }
}
