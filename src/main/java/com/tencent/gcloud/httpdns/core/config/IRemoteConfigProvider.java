package com.tencent.gcloud.httpdns.core.config;

/**
 * Source of the remote settings, handed to HttpDnsConfig by HttpDnsManager.setRemoteConfigProvider.
 */
public interface IRemoteConfigProvider {
}
