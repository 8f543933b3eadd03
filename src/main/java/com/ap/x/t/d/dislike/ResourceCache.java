/*
 * Keeps one ResourceCache per productId, created lazily with double-checked locking on the class.
 * Each holds the AdProvider that ServiceRegistry returned for its product.
 */
package com.ap.x.t.d.dislike;

import com.ap.x.t.ipc.core.AdProvider;
import com.ap.x.t.ipc.core.ServiceRegistry;
import com.ap.x.t.d.worker.AdResult;

import java.util.HashMap;
import java.util.Map;

public class ResourceCache {

    private static volatile Map<String,ResourceCache> instances = new HashMap<>();

    private String productId;

    private ResourceCache(String productId){
        this.productId = productId;
        this.data = ServiceRegistry.getAdProvider(productId);
    }

    public static ResourceCache getInstance(String productId){
        if(instances.get(productId)==null){
            synchronized (ResourceCache.class){
                if(instances.get(productId)==null){
                    instances.put(productId,new ResourceCache(productId));
                }
            }
        }
        return instances.get(productId);
    }

    /**
     * Fetched once in the constructor; the registry is not asked again for this product through
     * this instance.
     */
    public final AdProvider<AdResult> data;

}
