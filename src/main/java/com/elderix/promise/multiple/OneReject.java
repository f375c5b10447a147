package com.elderix.promise.multiple;

/** The failure type of joined promises (they are only ever resolved here). */
public class OneReject {
}
