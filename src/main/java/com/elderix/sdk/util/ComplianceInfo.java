package com.elderix.sdk.util;

/** The user's consent state when the ids are loaded again after a compliance change. */
public final class ComplianceInfo {
}
