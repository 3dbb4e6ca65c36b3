/*
 * Stand-in for the platform's service registry client. The registry is not rebuilt: a service's
 * URL is the setting SERVICE_URL_<serviceName> (a system property, else the environment), which
 * points at this machine. The registry URL itself only tells whether a registry is configured.
 */
package com.lanvebex.registry.client;

import java.util.List;

public class RegistryClient {

    private static final RegistryClient INSTANCE = new RegistryClient();

    private String url;

    public static RegistryClient getInstance() {
        return INSTANCE;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public PlatformsDTO getServicesByPlatformNoAuth(String tenant, String serviceName) throws RegistryClientException {
        String name = "SERVICE_URL_" + serviceName;
        String serviceUrl = System.getProperty(name, System.getenv(name));
        if (serviceUrl == null || serviceUrl.isEmpty()) {
            throw new RegistryClientException("No service " + serviceName + " for tenant " + tenant);
        }
        return new PlatformsDTO(List.of(new PlatformDTO(List.of(new ServiceDTO(serviceUrl)))));
    }
}
