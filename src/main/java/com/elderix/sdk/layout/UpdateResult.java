/*
 * Outcome recorded for an update step in the UpdateLog.
 */
package com.elderix.sdk.layout;

enum UpdateResult
{
	NONE,
	SUCCESS,
	FAILED,
	DOES_NOT_NEED_UPDATE
}
