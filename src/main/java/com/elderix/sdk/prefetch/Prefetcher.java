/*
 * Decides which ad assets to download ahead of need and hands them to a consumer as fetch tasks.
 * Each entry point (prefetch, prefetchUnit, prefetchNext, reschedule and the decision-timeout
 * listener) stamps an InternalRequestInfo with the current timestamp, a fetch type code and a
 * fetch name. It then routes the request through scheduleFetch, which collects candidates from
 * servingState into a priority queue and submits one task. refresh must run first to load the
 * serving config and prefetch policy, because isBlocked rejects calls while they are missing.
 * currentItem and currentDownload are written by the download callbacks under the Prefetcher lock,
 * and are read by scheduleFetch, cancelDownload and shutdown.
 */
package com.elderix.sdk.prefetch;

import android.content.Context;

import com.elderix.sdk.cache.AdEventType;
import com.elderix.sdk.cache.AppConfig;
import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.AdSettings;
import com.elderix.sdk.PrefetchPolicy;
import com.elderix.sdk.AssetDownload;
import com.elderix.sdk.Downloader;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.FetchCandidate;
import com.elderix.sdk.model.FetchTask;
import com.elderix.sdk.model.asset.Asset.AllowType;
import com.elderix.sdk.api.DecisionTimeoutListener;
import com.elderix.sdk.api.AdDataProvider;
import com.elderix.sdk.api.AdProfileCallback;
import com.elderix.sdk.api.AppEnvironment;
import com.elderix.sdk.api.FetchListener;
import com.elderix.sdk.service.ScheduleCallback;
import com.elderix.sdk.AdSessionStorage;
import com.elderix.sdk.ErrorReporter;
import com.elderix.sdk.Logger;
import com.torrobex.sdk.InternalRequestInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public final class Prefetcher {
   
	public Context 									context					=	null;
	
	public boolean 									loggable				= 	false;
	
	/**
	 * Copied from servingSettings.enabled in refresh; while false, isInvalidState blocks every
	 * gated entry point.
	 */
	private boolean 								serving 				= 	false;
	
	private PrefetchPolicy 							prefetchPolicy 			= 	null;
	
	/**
	 * Set from dataManager.isLoaded() on each refresh; prefetching stays blocked until the data
	 * manager reports loaded.
	 */
	public boolean 									assetsReady 			= 	false;
	
    /**
     * A one-way flag: shutdown() sets it and nothing in this class clears it, so the instance
     * stays blocked afterwards.
     */
    private boolean 								shutdown 				= 	false;
    
    /**
     * The ad whose asset is downloading now, or null. It is set by onDownloadStart and cleared on
     * completion or on a matching failure, always while holding the Prefetcher lock.
     */
    Ad2 											currentItem				=	null;
    
    AssetDownload 									currentDownload			=	null;
	
	public Downloader 								downloader 				= 	null;
	
	public AppConfig 								fetchConstraints 		= 	null;

	public AdSessionStorage 						allowTypeUtils 			= 	null;
	
	public FetchNames 								servingState 			= 	null;

	public Consumer 								consumer 				= 	null;

	public AppEnvironment 							dataManager 			= 	null;
	
	/**
	 * Recomputed by refreshAllowTypes from the policy and the current orientation. When it is null
	 * or empty and the network is unavailable, violatesConstraints blocks fetching.
	 */
	private List<AllowType> 						allowTypes 				= 	null;
	
	public EventDispatcher 							mediaCache 				= 	null;
	
	public FetchListener 							fetchListener 			= 	null;

	public AdProfileCallback 						fetchCallback 			= 	null;

	public DecisionManager 							decisionManager 		= 	null;

	public AdDataProvider 								repository 				= 	null;
	
	/**
	 * Fetch type 0 for a batch of requests. A null array or a blocked state does nothing, and all
	 * requests share one timestamp. Added time is reset to Long.MIN_VALUE so no earlier value
	 * carries over.
	 */
	public final synchronized void prefetch(final InternalRequestInfo[] requests) throws IOException {
		
		if (!isBlocked() && requests != null) {
			
			long 	now = 	this.dataManager.getTimestamp();
			
			for (InternalRequestInfo request : requests) {
				
				request.setNow(now);
				request.setLookahead(now);
				request.setFetchName(FetchNames.nameOf(0));
				request.setAddedTime(Long.MIN_VALUE);
				request.setFetchType(0);
				
				this.schedule(request);
				
			}
			
		}
		
    }
	
	/**
	 * Shared path for requests already stamped with time, type and name. Each call builds fresh
	 * content-id maps and a fresh queue, so duplicate checks only span the candidates of this one
	 * request.
	 */
	final void schedule(final InternalRequestInfo request) throws IOException {
		
		final String 						placementGroupName	=	request.getPlacementGroupName();
		final String 						fetchName			=	request.getFetchName();
		final String 						adUnitName			=	request.getPlacement();
		final String 						groupName			=	request.getGroupName();
		final int 							type				=	request.getFetchType();
		
		// An unknown placement group ends the request before the downloader is touched.
		if (this.dataManager.getPlacementGroup(placementGroupName) == null) {
			
			if (this.loggable) {
				Logger.debug("invalid placement group[" + groupName + "] to " + fetchName);
			}
			
			return;
			
		} else if (this.loggable) {
			Logger.debug("start to " + fetchName + " [" + groupName + "] " + "[" + adUnitName + "]");
		}
		
		// The downloader is started even when no unit is selected below and the method returns
		// early.
		this.downloader.start();
		
        HashMap<Integer, HashSet<String>> 			typeToContentIdSetMap 		= 	new HashMap<>();
        
        HashSet<String> 							scheduledContentIdSet 		= 	new HashSet<>();
        
       	// The fetch type passed here decides which units servingState returns for the group.
       	LinkedHashMap<String, AdUnit> 			unitNameToConfigMap 		= this.servingState.selectUnits(groupName, this.dataManager.getAdUnits(), type);
        
        if (unitNameToConfigMap.size() == 0) {
        	
        	if (this.loggable) {
        		Logger.debug("no need to process " + fetchName);
         	}
			return;
        	
        }
		
		// The selected map must contain an entry under the request's group name; otherwise nothing
		// is scheduled, even when other units were selected.
		AdUnit		topPriorityUnit 		= 	unitNameToConfigMap.get(groupName);
		
		if (topPriorityUnit == null) {
			
			if (this.loggable) {
				Logger.debug("no group name " + groupName);
			}
			return;
			
		} else {
			// The request's added time and placement are written onto the chosen unit before
			// candidates are gathered from it.
			topPriorityUnit.addedTime 	=	request.getAddedTime();
			topPriorityUnit.placement	=	adUnitName;
		}
		
		// Initial capacity 5; the order in which candidates leave the queue comes from
		// CandidateComparator.
		PriorityQueue<FetchCandidate> 			candidateQueue 			= 	new PriorityQueue<FetchCandidate>(5, new CandidateComparator());
		
		this.scheduleFetch(request, topPriorityUnit, typeToContentIdSetMap, scheduledContentIdSet, candidateQueue);
		
        return;
	}
	
	/**
	 * Fetch type 4 for a single unit. Unlike the other public entry points it is not synchronized,
	 * and it keeps the request's own added time.
	 */
	public final void prefetchUnit(final InternalRequestInfo request) throws IOException {
		
		if (this.isBlocked()) {
			return;
		}
		
		int 															adUnitType 								= 	request.getUnitId();
		String 															groupName 								= 	request.getGroupName();

		// An unresolvable unit whose group the decision manager holds is cancelled there. An
		// unresolvable unit with no such group is silently ignored.
		if (this.repository.isUnresolvable(adUnitType)) {
			
			if (decisionManager.hasGroup(groupName)) {
				
				if (this.loggable) {
					Logger.debug("    [" + groupName + "] stop by invalid unit");
				}
				
				this.decisionManager.cancel(request);
				return;
			}
			
		} else {
			
			long 	now = 	this.dataManager.getTimestamp();
			
			request.setNow(now);
			request.setLookahead(now);
			request.setFetchType(4);
			// The name carries the unit id; for id 12 it is nameOf(4) followed by "[12]".
			request.setFetchName(FetchNames.nameOf(4) + "[" + adUnitType + "]");
	
			this.schedule(request);
		}
		
	}
	
    /**
     * Fetch type 2, which also collects lookahead candidates; the added time is reset as in
     * prefetch.
     */
    public final synchronized void prefetchNext(final InternalRequestInfo request) throws IOException {
    	
		if (this.isBlocked()) {
			return;
		}
		
		long 	now = 	this.dataManager.getTimestamp();
		
		request.setNow(now);
		request.setLookahead(now);
		request.setFetchName(FetchNames.nameOf(2));
		request.setAddedTime(Long.MIN_VALUE);
		request.setFetchType(2);
		
		this.schedule(request);
    	
    }
	
	/**
	 * Rebuilds the whole prefetch plan after an event. The repository is reset first, then either
	 * the predictive (type 3) or the plain (type 1) selection is scheduled.
	 */
	public final synchronized void reschedule(final AdEventType event) throws IOException {
		
		if (this.isBlocked()) {
			return;
		}
		
		this.repository.reset();
		
        boolean 												isDisablePredictivePrefetch 			= 	this.prefetchPolicy.disablePredictivePrefetch;
        
		long 													now 									= 	this.dataManager.getTimestamp();
        
        ArrayList<AdUnit> 										adUnits 								= 	this.dataManager.getAdUnits();
        
		HashMap<Integer, HashSet<String>> 						typeToContentIdSetMap 					= 	new HashMap<>();
        
        HashSet<String> 										scheduledContentIdSet 					= 	new HashSet<>();
        
        // The type 1 pool is always computed. Its size is logged, but it is used only when
        // predictive prefetch is disabled.
        LinkedHashMap<String, AdUnit> 							unitNameToConfigMap 					= 	this.servingState.selectUnits(null, adUnits, 1);
        
		if (this.loggable) {
			Logger.debug("start to reschedule [" + event.toString() + "], pool size[" + unitNameToConfigMap.size() + "], isDisablePredictivePrefetch[" + isDisablePredictivePrefetch + "]");
		}
		
        // When predictive prefetch is enabled but the type 3 selection is empty, nothing is
        // scheduled, even if the type 1 pool has units.
        if (!isDisablePredictivePrefetch) {
        	
        	LinkedHashMap<String, AdUnit> 			groupNameToConfigMap 			= 	this.servingState.selectUnits(null, adUnits, 3);
			
			if (groupNameToConfigMap.size() > 0) {
				
				// Resetting and then restarting the downloader drops its previous work before the
				// new plan is submitted.
				this.downloader.reset();
				this.downloader.start();
				
				// The window extends past now by the policy's lookahead time; with now 1000 and
				// lookaheadTime 300, lookahead is 1300.
				long 	lookahead 	= 	now + this.prefetchPolicy.lookaheadTime;
				
				for (Map.Entry<String, AdUnit> entry : groupNameToConfigMap.entrySet()) {
					
					// Each group gets its own content map, while scheduledContentIdSet is shared
					// across all groups in this pass.
					HashMap<Integer, HashSet<String>> 			typeToContentIdSetPerGroupMap 			= 	new HashMap<>();
					AdUnit 											adUnit 									= 	entry.getValue();
					// Predictive requests carry the data manager's tags, whereas the type 1 path
					// below uses each unit's own tags.
					InternalRequestInfo 							request 								= 	new InternalRequestInfo(null, this.dataManager.getTags(), null);
					
					request.setFetchType(3);
					request.setNow(now);
					request.setLookahead(lookahead);
					request.setPlacementGroupName(adUnit.placementGroupName);
					request.setGroupName(adUnit.groupName);
					
					PriorityQueue<FetchCandidate> 			candidateQueue 							= 	new PriorityQueue<FetchCandidate>(5, new CandidateComparator());
					
					this.scheduleFetch(request, adUnit, typeToContentIdSetPerGroupMap, scheduledContentIdSet, candidateQueue);
				
				}
				
			}
			
		} else if (unitNameToConfigMap.size() > 0) {
			
			this.downloader.reset();
			this.downloader.start();
			
			for (Map.Entry<String, AdUnit> entry : unitNameToConfigMap.entrySet()) {
			    	
				AdUnit							adUnit 				= 	entry.getValue();
            	InternalRequestInfo 			request 			= 	new InternalRequestInfo(null, adUnit.tags, null);
            	
            	request.setFetchType(1);
            	request.setNow(now);
            	request.setLookahead(now);
            	request.setPlacementGroupName(adUnit.placementGroupName);
            	request.setGroupName(adUnit.groupName);
            	
            	PriorityQueue<FetchCandidate> 			candidateQueue 		= 	new PriorityQueue<FetchCandidate>(5, new CandidateComparator());
            	
            	// On this path one typeToContentIdSetMap is shared across every unit, unlike the
            	// per-group maps of the predictive branch.
            	this.scheduleFetch(request, adUnit, typeToContentIdSetMap, scheduledContentIdSet, candidateQueue);
            	
			}
			
        }
        
	}
	
	/**
	 * Gathers candidates for one unit and submits at most one task. The caller's maps and queue
	 * are filled in place.
	 */
	private void scheduleFetch(final InternalRequestInfo request, final AdUnit adUnit, final HashMap<Integer, HashSet<String>> typeToContentIdSetMap, 
								final HashSet<String> scheduledContentIdSet, final PriorityQueue<FetchCandidate> candidateQueue) throws IOException {
		
		int 						type 				= 		request.getFetchType();
		boolean 					fetchNext 			= 		false;
		
		// only these fetch types also collect lookahead candidates
		switch(type) {
		
		// Types 3, 2 and 0 also add lookahead candidates. Types 4, 5 and 1 add only the base
		// candidates.
		case 3:
		case 2:
		case 0:
			fetchNext 							= 		true;
			break;
		
		case 4:
		case 5:
		case 1:
			break;
		
		// An unknown type is logged but still proceeds, without lookahead candidates.
		default:
			if (this.loggable) {
				Logger.warn("invalid select group type");
			}
			break;
		
		}
		
		// The key of the in-flight item is added to the set returned here, and the task receives
		// the set.
		Set<String>					busyFetches 		= 		this.downloader.getActiveFetches();
		
		// the item being downloaded right now counts as already scheduled
		synchronized(this) {
			
			if (this.currentItem != null) {
        		busyFetches.add(this.currentItem.key);
       			// Marks the in-flight ad's type for this unit's group, so candidate selection can
       			// account for content that is already downloading.
       			FetchNames.markContent(typeToContentIdSetMap, this.currentItem.getAdType(), adUnit.groupName);
        	}
			
		}
		
		this.servingState.addCandidates(type, adUnit, request, typeToContentIdSetMap, this.allowTypeUtils, this.allowTypes, candidateQueue);
		
		if (fetchNext) {
			this.servingState.addLookaheadCandidates(adUnit, request, typeToContentIdSetMap, this.prefetchPolicy, this.allowTypeUtils, candidateQueue);
		}
		
		if (candidateQueue.size() > 0) {       	
			
			// The callbacks below close over this Prefetcher's fields. They feed results to
			// fetchCallback and keep currentItem and currentDownload in step with the download.
			FetchTask 			task 				= 		consumer.createTask(request, adUnit, busyFetches, scheduledContentIdSet, candidateQueue, 
																new ScheduleCallback() {
																	
																	@Override
																	public void onAdResult(Ad2 ad, boolean success, String message) {
																		
																		if (fetchCallback != null) {
																			fetchCallback.onProfileLoaded(ad, success, message);
																		}
																		
																	}
																	
																	@Override
																	public boolean onDownloadStart(Ad2 ad, AssetDownload download) {
																		
																		// Taken under the same lock that scheduleFetch,
																		// cancelDownload and shutdown use to read
																		// currentDownload.
																		synchronized (Prefetcher.this) {
																			currentItem 		= 	ad;
																			currentDownload 	= 	download;
																		}
																		
																		if (loggable) {
																			Logger.debug("    [" + download.groupName + "][" + download.getId() + "] layer[" + (download.profile != null ? download.profile.getLayer() : 0) + "] weight[" 
																					+ download.profile.getWeight() + "] start to download [" + download.getFile().getName() + "]");
																		}
																		
																		// Always returns true, so every download the
																		// consumer starts is let through.
																		return true;
																	}
																	
																	@Override
																	public void onConsumed(FetchCandidate candidate) {
																		
																		if (loggable) {
																			Logger.debug("    " + candidate.toString() + " consumed");
																		}
																		
																	}

																	@Override
																	public void onAbandoned(FetchCandidate candidate, String details) {
																		
																		if (loggable) {
																			Logger.debug("    " + candidate.toString() + " abandoned " + details);
																		}
																		
																	}

																	@Override
																	public void onDownloadComplete(AssetDownload download, long time) {
																		// Traffic is reported with -1 as the error code.
																		// Listener exceptions are passed to ErrorReporter,
																		// and the finally block clears the in-flight state
																		// even when reporting fails.
																		try {
																			
																			if (fetchListener != null) {
																				fetchListener.onDownloadTraffic(download, download.downloadedSize, -1);
																			}
																			
																		} catch (Throwable t) {
																			ErrorReporter.report(mediaCache, t);
																		} finally {
																			
																			synchronized (Prefetcher.this) {
																				currentItem = null;
																				currentDownload = null;
																			}
																			
																		}
					
																	}

																	@Override
																	public void onDownloadFailed(AssetDownload download, int errorCode,
																			long time) {
																		
																		synchronized (Prefetcher.this) {
																			// The state is cleared only when the failed download
																			// belongs to the current item, so a failure for
																			// another ad leaves the active download tracked.
																			if (currentItem != null && download.adKey.equals(currentItem.key)) {
																				currentItem = null;
																				currentDownload = null;
																			}
																		}
																		
																		if (fetchListener != null) {
																			fetchListener.onDownloadTraffic(download, download.downloadedSize, errorCode);
																		}
																		
																		// Code 5 is excluded from logging. The remaining
																		// codes are mapped to the labels below, and an
																		// unlisted code logs as UNKNOWN.
																		if (loggable && errorCode != 5) {
																			
																			String s_error = "UNKNOWN";
																			
																			switch (errorCode) {
																				
																			case 2:
																				
																				s_error = "MALFORMED URL";
																				break;
																			
																			case 6:
																				
																				s_error = "CHECKSUM MISMATCH";
																				break;
																				
																			case 5:
																				
																				s_error = "CANCELED";
																				break;
																			
																			case 0:
																				
																				s_error = "SOCKET ERROR";
																				break;
																			
																			case 1:
																				
																				s_error = "FILE NOT FOUND";
																				break;
																	
																			case 7:
																				
																				s_error = "IO ERROR";
																				break;
																			
																			case 8:
																				
																				s_error = "NETWORK CHANGE";
																				break;
																				
																			case 3:
																				
																				s_error = "NOT AVAILABLE SPACE";
																				break;
																				
																			}
																			
																			Logger.debugFormat("    [" + download.groupName + "][" + download.getId() + "] Failed to download asset" +
																							"[%s] for error[%s]", new Object[] { download.source, s_error });
																			
																		}
																		
																	}
			
																});
			
			this.consumer.submit(task);
			
        } else {
        	
        	if (this.loggable) {
        		Logger.debug("    [" + adUnit.groupName + "] no candidate to fetch");
        	}
            return;
        	
        }
        
	}
    
	
	/**
	 * Reloads serving settings, policy, ratios, limits and decision timeout from the data manager,
	 * then recomputes allowed types. A null config clears serving and the policy, which blocks
	 * later calls.
	 */
	public final synchronized void refresh() {
		
		this.assetsReady 						= 		this.dataManager.isLoaded();
		
		final AdSettings 	servingConfig 		= 		this.dataManager.getServingConfig();
		
		if (servingConfig == null) {
			
			this.serving 	= 	false;
			this.prefetchPolicy 	= 	null;
			return;
		}
		
		this.serving 							= 		servingConfig.servingSettings.enabled;
		this.prefetchPolicy 					= 		servingConfig.prefetchPolicy;
		
		FetchNames 		servingState 			= 		this.servingState;
		servingState.settings 					= 		servingConfig;
		
		if (servingState.settings != null) {
			servingState.ratio 					= 		servingConfig.ratio;
		} else {
			servingState.ratio 					= 		0d;
		}
		
		Consumer 		consumer 				= 		this.consumer;
		
		if (servingConfig != null) {
			
			if (servingConfig.servingSettings != null) {
				// fetchLimit is copied only when servingSettings is present. Otherwise the
				// consumer keeps its previous limit.
				consumer.fetchLimit 			= 		servingConfig.servingSettings.fetchLimit;
			}
			consumer.ratio 						= 		servingConfig.ratio;
			consumer.limit 						= 		servingConfig.limit;
		}
		
		this.decisionManager.decisionTimeout 	= 		this.prefetchPolicy.decisionTimeout;
		
		// This runs last, because refreshAllowTypes needs the prefetchPolicy assigned above.
		this.refreshAllowTypes();
		
	}
	
	/**
	 * Recomputes allowed types and flags the active download as canceled; the downloader must
	 * notice the flag for the download to stop.
	 */
	public final synchronized void cancelDownload() {
		
		this.refreshAllowTypes();
		
		if (this.currentDownload != null) {
			this.currentDownload.canceled	=	true;
		}
		
	}
	
	private void refreshAllowTypes() {
		
		// If any dependency is missing, the previous allowTypes list is kept rather than cleared.
		if (this.allowTypeUtils != null && this.prefetchPolicy != null && this.dataManager != null) {
			this.allowTypes 				= 		AdSessionStorage.getAllowTypes(this.prefetchPolicy, this.dataManager.getOrientation());
		}
		
	}
	
    /**
     * isInvalidState is checked first, so that violatesConstraints can dereference fields it would
     * otherwise find null. Only a constraint failure pauses the downloader.
     */
    private boolean isBlocked() {
    	          
        if (this.isInvalidState()) {
			if (this.loggable) {
				Logger.debug(this + " sanity check not pass");
			}
        	
        	return true;
        	
        } else if (this.violatesConstraints()) {
        	this.downloader.pause();
			if (this.loggable) {
				Logger.debug(this + " fetch constraints not pass");
			}
        	return true;
        }
        
        return false;
    }
    
    private boolean isInvalidState() {
    	return this.shutdown || !this.serving || !this.assetsReady || this.downloader == null || this.fetchConstraints == null ||
				this.prefetchPolicy == null || this.context == null || this.allowTypeUtils == null || this.dataManager == null 
				|| this.servingState == null || this.consumer == null || this.repository == null || this.decisionManager == null || 
				this.mediaCache == null; 
    }
	
    /**
     * While the network is available, only the BROKEN config state blocks. Offline, fetching
     * blocks when the session storage reports a restriction, or when no allowed types exist.
     */
    private boolean violatesConstraints() {
    	
    	if (this.fetchConstraints.state == AppConfig.BROKEN) {
    		return true;
    	} else if (!this.dataManager.isNetworkAvailable()) {
    		if (AdSessionStorage.isRestricted(this.dataManager.getDensity(), this.dataManager.getOrientation(), this.context, this.prefetchPolicy)) {
    			return true;
    		}
    	}
    	
    	return !this.dataManager.isNetworkAvailable() && (this.allowTypes == null || this.allowTypes.size() == 0);
    	
    }
    
	/**
	 * Marks the instance shut down, cancels any in-flight download and shuts down the downloader.
	 * Every entry point that calls isBlocked returns without work afterwards.
	 */
	public final synchronized void shutdown() {			
		
		this.shutdown 			= 	true;
		
		if (this.currentDownload != null) {
			this.currentDownload.canceled		= true;
		}
		if (this.downloader != null) {
		    this.downloader.shutdown();
		}
		
		if (this.loggable) {
			Logger.debug(this + " shut down");
		}
		
	}
	
	@Override
	public final String toString() {
		// Shutdown, serving and asset print their values. The other flags print true when the
		// component is missing, or, for allowTypes, when the list is empty.
		return  "shutdown[" + this.shutdown + "]" + 
	            "serving[" + this.serving + "]" + 
				"asset[" + this.assetsReady + "]" +
				"download[" + (this.downloader == null || this.fetchConstraints == null) + "]" +
				"ctx[" + (this.context == null) + "]" +
				"DtPvid[" + (this.dataManager == null) + "]" +
				"sect[" + (this.servingState == null) + "]" + 
				"repo[" + (this.repository == null) + "]" + 
				"dt[" + (this.decisionManager == null) + "]" +
				"mc[" + (this.mediaCache == null) + "]" +
				"consume[" + (this.consumer == null) + "]" +
				"allowTypes[" + (this.allowTypes == null || this.allowTypes.size() == 0) + "]" + 
				"prefetch[" + (this.prefetchPolicy == null) + "]";
	}

	/**
	 * Reschedules a request as fetch type 5 when its decision times out.
	 */
	public static final class PrefetcherRangeListener implements DecisionTimeoutListener {
	    final Prefetcher prefetcher;
	    
	    public PrefetcherRangeListener(final Prefetcher prefetcher) {
	        this.prefetcher = prefetcher;
	    }
	    
	    @Override
	    public final void onDecisionTimeout(final InternalRequestInfo request) throws IOException {
	        
	        if (this.prefetcher.loggable) {
	            Logger.debug("    [" + request.getGroupName() + "] decision timeout");
	        }
	        
	        long now = this.prefetcher.dataManager.getTimestamp();
	        request.setNow(now);
	        request.setLookahead(now);
	        request.setFetchName(FetchNames.nameOf(5));
	        request.setFetchType(5);
	        
	        // Calls schedule directly, without the isBlocked check and the Prefetcher lock that
	        // the public entry points use.
	        this.prefetcher.schedule(request);
	    }
	}
}
