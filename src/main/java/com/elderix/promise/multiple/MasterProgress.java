package com.elderix.promise.multiple;

/** The progress type of joined promises (no progress is reported here). */
public class MasterProgress {
}
