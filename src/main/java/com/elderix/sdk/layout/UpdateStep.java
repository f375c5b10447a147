/*
 * Update steps that ConfigUpdater records in each run's UpdateLog.
 */
package com.elderix.sdk.layout;

enum UpdateStep
{
	NONE,
	GEO_INFO,
	AD_SERVING_CONFIG,
	ASSETS,
	PLACEMENT_HIERARCHY,
	AD_SOURCE_CONFIG,
	HOTPATCH,
	PREPARE,
	TAG_SETTING,
	AUDIENCE_USER_TAG
}
