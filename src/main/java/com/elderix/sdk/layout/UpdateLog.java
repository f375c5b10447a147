/*
 * Records, per update step, a PreloadFlow holding its start time, end time and result, shared by
 * all steps of one ConfigUpdater run. Its methods are synchronized because the parallel branches
 * write to it from their callbacks.
 */
package com.elderix.sdk.layout;

import android.widget.Toast;

import com.elderix.sdk.SdkConfig;

import java.util.HashMap;

class UpdateLog extends HashMap<UpdateStep, PreloadFlow>
{
	private static final long serialVersionUID = 1L;
	final ConfigUpdater updater;

	UpdateLog(ConfigUpdater updater)
	{
		super();

		this.updater = updater;
	}

	public synchronized void startStep(final UpdateStep step)
	{
		// Repeated starts keep the first start time.
		if(this.containsKey(step) == false)
		{
			PreloadFlow flow = new PreloadFlow(updater);
			flow.status = step;
			flow.startTime = System.currentTimeMillis();

			this.put(step, flow);
		}
	}

	public synchronized void finishStep(final UpdateStep step, UpdateResult result)
	{
		// A finish for a step that was never started is ignored.
		if(this.containsKey(step) == true)
		{
			this.get(step).state = result;
			this.get(step).endTime = System.currentTimeMillis();

			if(SdkConfig.debug && result == UpdateResult.SUCCESS)
			{
				// The toast goes through the updater's handler rather than the callback thread.
				updater.handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(updater.sdk.context, "Update config: " + step.toString(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	public synchronized boolean isStepSucceeded(UpdateStep step)
	{
		return this.containsKey(step) && this.get(step).state == UpdateResult.SUCCESS;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		if(this.size() > 0)
		{
			long totalTime = 0;
			for(PreloadFlow flow : this.values())
			{
				sb.append(flow);
				sb.append("\n");
				// The total sums each step's duration. Overlapping parallel steps are counted
				// separately.
				totalTime += flow.endTime - flow.startTime;
			}

			sb.append("Total Time[");
			sb.append(totalTime);
			sb.append(" ms]\n");
		}

		return sb.toString();
	}
}
