package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * Reply of pmsagentinfo/findAgentFeeList.action; only the response block is kept.
 */
public class SearchMercFeeResponseDTO implements Serializable {
    private ResponseBean response;

    public SearchMercFeeResponseDTO() {
    }

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    /**
     * The agent's fee settings.
     */
    public static class ResponseBean implements Serializable {

        public ResponseBean() {
        }
    }
}
