package com.skplanet.payplanet.dodo;

/**
 * Checks one request and returns an IapValidationConstant code.
 */
public interface PaymentValidator {
	int validate();
}
