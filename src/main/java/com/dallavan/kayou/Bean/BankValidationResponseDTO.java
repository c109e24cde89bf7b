package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * Reply body of the four-element bank card check; the check passing is all that is used.
 */
public class BankValidationResponseDTO implements Serializable {

    public BankValidationResponseDTO() {
    }
}
