package com.zalnetor;

/**
 * FragmentBQRTransactionHistory creates one before its request and uses nothing of it; the
 * request itself goes through HttpClient1.
 */
public class MvisaServiceHandler {
}
