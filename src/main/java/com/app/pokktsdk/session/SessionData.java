package com.app.pokktsdk.session;

import com.app.pokktsdk.enums.NetworkTrackerEvents;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.model.NetworkTrackerInfo;
import com.app.pokktsdk.util.AndroidDeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Counters for one usage session. SessionManager serializes these, inside SessionDetails, to a
 * private file, so every field must stay Serializable.
 */
public class SessionData implements Serializable {

	/**
	 * Kept fixed so files saved before a field change still deserialize. Changing it makes old
	 * files fail to read, and SessionManager then deletes them.
	 */
	static final long serialVersionUID = -2203306871223259269L;

	private UUID sessionId;
	private long creationTime;
	private long lastActivityTime;
	private long endTime;
	private int totalVideoWatchedCount;
	private float totalPointsEarned;
	private int[] allEventsCount;
	private int totalPurchasePrice;
	private int purchaseCount;
	private ArrayList<NetworkTrackerInfo> networkTrackerInfo;

	public SessionData () {
		sessionId = UUID.randomUUID();
		creationTime = AndroidDeviceInfo.getTimestamp();
		lastActivityTime = creationTime;
		// -1 marks a session that has not ended. getSessionDataJSON then measures duration up to
		// lastActivityTime.
		endTime = -1;
		totalVideoWatchedCount = 0;
		totalPointsEarned = 0;

		// One slot per PokktEvents constant, sized at creation. A deserialized session keeps its
		// old length even if constants are added later.
		allEventsCount = new int[PokktEvents.values().length];
		totalPurchasePrice = 0;
		purchaseCount = 0;
		networkTrackerInfo = new ArrayList<>();
	}

	/**
	 * @return the sessionId
	 */
	public UUID getSessionId() {
		return sessionId;
	}

	/**
	 * @return the creationTime
	 */
	public long getCreationTime() {
		return creationTime;
	}

	/**
	 * @return the lastActivityTime
	 */
	public long getLastActivityTime() {
		return lastActivityTime;
	}

	/**
	 * @param lastActivityTime the lastActivityTime to set
	 */
	public void setLastActivityTime(long lastActivityTime) {
		this.lastActivityTime = lastActivityTime;
	}

	/**
	 * @return the endTime
	 */
	public long getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the totalVideoWatchedCount
	 */
	public int getTotalVideoWatchedCount() {
		return totalVideoWatchedCount;
	}

	/**
	 * @param totalVideoWatchedCount the totalVideoWatchedCount to set
	 */
	public void setTotalVideoWatchedCount(int totalVideoWatchedCount) {
		this.totalVideoWatchedCount = totalVideoWatchedCount;
	}

	/**
	 * @return the totalPointsEarned
	 */
	public float getTotalPointsEarned() {
		return totalPointsEarned;
	}

	/**
	 * @param totalPointsEarned the totalPointsEarned to set
	 */
	public void setTotalPointsEarned(float totalPointsEarned) {
		this.totalPointsEarned = totalPointsEarned;
	}

	/**
	 * @return the all events count
	 */
	public int[] getAllEventsCount() {
		// Returns the live array. SessionManager increments its slots in place.
		return allEventsCount;
	}


	/**
	 * @return the totalPurchasePrice
	 */
	public int getTotalPurchasePrice() {
		return totalPurchasePrice;
	}

	/**
	 * @param purchasePrice the purchase price to add to the total
	 */
	public void addPurchasePrice(int purchasePrice) {
		// Adds to the running total: 100 then 50 gives 150.
		this.totalPurchasePrice += purchasePrice;
	}

	/**
	 * @return the purchaseCount
	 */
	public int getPurchaseCount() {
		return purchaseCount;
	}


	public void increasePurchaseCount() {
		purchaseCount++;
	}

	/**
	 * Keeps one counter per (id, event value) pair. The first hit adds an entry with count 1 and
	 * later hits increment it. The loop does not stop early, so every matching entry is
	 * incremented.
	 */
	public void setNetworkTrackerInfo(int id, NetworkTrackerEvents event) {
		NetworkTrackerInfo trackInfo = null;
		for(NetworkTrackerInfo info : networkTrackerInfo) {
			if(info.getId() == id && info.getEvent() == event.getValue()) {
				trackInfo = info;
				info.setCount(info.getCount() + 1);
			}
		}

		if(trackInfo == null) {
			networkTrackerInfo.add(new NetworkTrackerInfo(id, event.getValue(), 1));
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<NetworkTrackerInfo> getNetworkTrackerInfo() {
		return networkTrackerInfo;
	}

	public void clearNetworkTrackerInfo() {
		networkTrackerInfo.clear();
	}
}
