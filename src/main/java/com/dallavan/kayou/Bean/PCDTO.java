package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * Province and city picked for a settlement card. Only held as a field type; no member is read.
 */
public class PCDTO implements Serializable {
}
