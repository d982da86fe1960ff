/*
 * Sends product issue commands to a core system over HTTP and passes issue status back to local
 * listeners. Each command is a POST built by appending a fixed path to the configured core URL, so
 * that URL must end with a slash. Response bodies are read as strings and dropped, and failures
 * surface as RestClientException. Status arrives through updateIssueState, which forwards errors
 * and commands to every registered listener.
 */
package com.caldedex.NonStopShop.services;

import com.caldedex.NonStopShop.config.SystemConfig;
import com.caldedex.NonStopShop.data.dtos.IssueUpdateDTO;
import com.caldedex.NonStopShop.data.dtos.PurchaseProduct;
import com.caldedex.NonStopShop.data.dtos.StartProductIssueDTO;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Service
public class CoreService {
    private static final Logger log = LoggerFactory.getLogger(CoreService.class);

    private final RestTemplate restTemplate;
    private final SystemConfig systemConfig;

    /**
     * Plain list with no duplicate check; a listener added twice is called twice for each event.
     */
    private List<IssueEventListener> listeners = new ArrayList<>();

    public CoreService(RestTemplateBuilder restTemplateBuilder, SystemConfig systemConfig) {
        this.restTemplate = restTemplateBuilder.build();
        this.systemConfig = systemConfig;
    }

    public void addListener(IssueEventListener listener) {
        listeners.add(listener);
    }

    public void issueProduct(PurchaseProduct product, long timeout) throws RestClientException {
        log.debug("Start issue product product: {} with timeout: {}", product.getNameDE(), timeout);
        restTemplate.postForObject(systemConfig.getCoreURL()+"api/v1/issue/",
                new StartProductIssueDTO(product.getId(), timeout), String.class);
    }

    public void issueProductToScale(PurchaseProduct product, long timeout) throws RestClientException {
        // The log divides by 1000, treating the timeout as milliseconds, so 30000 is logged as
        // 30s.
        log.debug("Start issue product product: {} with timeout: {}s to Scale", product.getNameDE(), timeout / 1000);
        restTemplate.postForObject(systemConfig.getCoreURL()+"api/v1/issue/toScale",
                new StartProductIssueDTO(product.getId(), timeout), String.class);
    }

    public void deliverFromScale(long timeout) throws RestClientException {
        log.debug("Start deliver from Scale with timeout: {}s", timeout / 1000);
        // Unlike the issue calls, the timeout goes in the query string and the request body is
        // null.
        restTemplate.postForObject(systemConfig.getCoreURL()+"api/v1/issue/fromScale?timeout="+timeout, null, String.class);
    }

    public void removeFromScale() throws RestClientException {
        restTemplate.postForObject(systemConfig.getCoreURL()+"api/v1/issue/removeFromScale", null, String.class);
    }

    public void productToHeavy() throws RestClientException {
        restTemplate.postForObject(systemConfig.getCoreURL()+"api/v1/issue/productToHeavy", null, String.class);
    }

    /**
     * An update with both fields set first notifies every listener of the error, then of the
     * command; an update with neither does nothing.
     */
    public void updateIssueState(IssueUpdateDTO updateDTO) {
        if (updateDTO.getError() != null) {
            listeners.forEach(l -> l.onIssueError(updateDTO.getError()));
        }

        if (updateDTO.getCommand() != null) {
            listeners.forEach(l -> l.onIssueUpdateCommand(updateDTO.getCommand()));
        }
    }
}
