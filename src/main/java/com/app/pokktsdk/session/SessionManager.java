/*
 * Keeps session records in static state and persists them to a private file using Java
 * serialization. startSession loads the saved SessionDetails and sends every stored session to the
 * server before it creates the new active session, so the active session is never among those sent
 * at start. Each recorder method starts the session if needed, changes the active SessionData and
 * then rewrites the whole file. Tasks sending a session can later call removeSessionData or
 * removeNetworkTracking to drop what was sent. endSession stamps the end time using the context
 * kept by startSession.
 */
package com.app.pokktsdk.session;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.NetworkTrackerEvents;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.tasks.AdLifeCycleTask;
import com.app.pokktsdk.tasks.SendNetworkTrackerTask;
import com.app.pokktsdk.tasks.SendSessionDetailsTask;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SessionManager:
 * 
 * deals with tellalin sessions
 * 
 */
public class SessionManager {

	/**
	 * Name of the file in the app's private storage that holds the serialized SessionDetails.
	 */
	private static final String SAVED_SESSION_FILE_NAME = "savedTellalinSession";
	private static AtomicBoolean sessionStarted = new AtomicBoolean(false);
	/**
	 * Holds all stored sessions; it is null until startSession runs.
	 */
	private static SessionDetails sessionDetails = null;
	private static SessionData activeSession = null;
	/**
	 * Kept so endSession, which takes no context, can still save.
	 */
	private static Context appContext = null;

	public static synchronized void startSession(Context context, TellalinConfig tellalinConfig) {
		Logger.d("starting session manager...");
		// Synchronized, so only one caller runs the setup below. The flag is set only once the
		// active session exists, so a recorder on another thread waits here instead of finding none.
		if(!sessionStarted.get()) {
			appContext = context.getApplicationContext();
			
			// read existing session details from file if any
			readExistingSessionDetails(context);

			// Null here means there was no file or it could not be read, because
			// readExistingSessionDetails resets the field first.
			if(sessionDetails == null) {
				Logger.d("creating new session details...");
				sessionDetails = new SessionDetails();
			}

			// send existing session data to server
			if(sessionDetails.getSessions().size() > 0) {
				sendSessionDataToServer(context, tellalinConfig);
			}

			// started with new session data
			Logger.d("creating new session data...");
			activeSession = sessionDetails.createNewSession();
			sessionStarted.set(true);

			// save current session details
			saveCurrentSessionDetails(context);
		}
	}

	public static void endSession() {
		if(hasSessionStarted()) {
			activeSession.setEndTime(AndroidDeviceInfo.getTimestamp());
			saveCurrentSessionDetails(appContext);
		}
	}

	public static boolean hasSessionStarted() {
		return sessionStarted.get();
	}

	/**
	 * If the file is missing, it leaves sessionDetails null and keeps nothing on disk to delete.
	 * Any other read failure, including a plain IOException, deletes the file, so the next start
	 * begins with fresh details.
	 */
	private static void readExistingSessionDetails(Context context) {
		Logger.d("reading session-details...");
		ObjectInputStream input = null;
		FileInputStream fis = null;
		// Cleared first so a failed read never leaves details from an earlier load.
		sessionDetails = null;
		boolean errorOccurred = false;
		
		try {
			// open existing file
			fis = context.openFileInput(SAVED_SESSION_FILE_NAME);
			input = new ObjectInputStream(fis);

			// read saved session-details from file
			sessionDetails = (SessionDetails) input.readObject();

		} catch (FileNotFoundException e) {
			Logger.d("no existing session found!");
		} catch (ClassNotFoundException e) {
			errorOccurred = true;
			Logger.d("serialization class mismatch ... deleting old file !!");
		} catch (OptionalDataException e) {
			errorOccurred = true;
			Logger.d("Optional data issue ... deleting old file !!");
		} catch (StreamCorruptedException e) {
			errorOccurred = true;
			Logger.d("Stream data issue ... deleting old file !!");
		} catch (IOException e) {
			errorOccurred = true;
			Logger.d("IO Exception ... will try again !!");
		} finally {
			// close input stream
			if(input != null) {
				// Closing the ObjectInputStream also closes the FileInputStream under it. The
				// stream is closed by itself only when the wrapper was never built.
				try {
					input.close();
				} catch(Exception e) {
				}
			} else if(fis != null) {
				try {
					fis.close();
				} catch(Exception e) {
				}
			}

			// delete old file if it could not be read
			if(errorOccurred) {
				FileUtils.deleteFiles(new File(context.getFilesDir(), SAVED_SESSION_FILE_NAME));
			}
		}
	}

	/**
	 * Opening with MODE_PRIVATE replaces the file, so each save writes the full SessionDetails.
	 * Errors are only logged, so after a failed save the file can lag behind memory.
	 */
	private static void saveCurrentSessionDetails(Context context) {
		Logger.d("saving session-details...");
		ObjectOutputStream output = null;

		try {
			// open file for writing
			FileOutputStream fos = context.openFileOutput(SAVED_SESSION_FILE_NAME, Context.MODE_PRIVATE);
			output = new ObjectOutputStream(fos);

			// write current session details to file
			output.writeObject(sessionDetails);
			// flush the changes
			fos.getFD().sync();

		} catch(Exception e) {
			Logger.printStackTrace("Error saving session-details! ", e);
		} finally {
			// close the output stream
			if(output != null) {
				try {
					output.close();
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
			}
		}
	}

	private static void sendSessionDataToServer(Context context, TellalinConfig tellalinConfig) {
		Logger.d("sending session data...");
		Logger.d("total sessions to send: "+sessionDetails.getSessions().size());
		if(sessionDetails.getSessions().size() != 0) {
			// A PokktException for one session is logged and the loop goes on to the next.
			for(SessionData session : sessionDetails.getSessions()) {
				try {
					sendSingleSession(context, session, tellalinConfig);
				} catch(PokktException e) {
					Logger.printStackTrace(e);
				}
			}
		}
	}

	/**
	 * With a stored access key, it starts the tracker task and then the details task for the
	 * session. Without one, it registers the user first and starts both tasks only in the success
	 * callback; on failure it logs the first result string.
	 */
	private static void sendSingleSession(final Context context,
	final SessionData session, final TellalinConfig tellalinConfig) throws PokktException {

		//safety check
		if(session == activeSession) {
			Logger.e("Active Session");
			return;
		}

		// obtain access key
		String accessKey = "";
		// A null key stays as the empty string, so hasValue routes it to registration.
		if(TellalinStorage.getStore(context).getAccessKey() != null) {
			accessKey = TellalinStorage.getStore(context).getAccessKey().trim();
		}
		if(TellalinUtils.hasValue(accessKey)) {
			new SendNetworkTrackerTask(context, tellalinConfig, null).execute(session);
			new SendSessionDetailsTask(context, tellalinConfig, null).execute(session);
		} else {
			TellalinUtils.registerUser(context, tellalinConfig, new TaskCallback() {
				@Override
				public void success(Context ctx, TellalinConfig config, String[] results) {
					// Uses the outer context and config captured by the method, not the callback's
					// own arguments.
					new SendNetworkTrackerTask(context, tellalinConfig, null).execute(session);
					new SendSessionDetailsTask(context, tellalinConfig, null).execute(session);
				}

				@Override
				public void failure(Context ctx, TellalinConfig config, String[] results) {
					Logger.e(results[0]);
				}
			});
		}
	}

	/**
	 * Removal goes by List.remove, and SessionData does not override equals, so only the same
	 * instance is removed. The shortened list is then saved.
	 */
	public static void removeSessionData(Context context, SessionData session) {
		Logger.d("removing session with id: "+session.getSessionId());
		sessionDetails.getSessions().remove(session);
		saveCurrentSessionDetails(context);
	}

	/**
	 * Each video watched adds one to the count; a count of 3 becomes 4. The last activity time is
	 * also updated, which getSessionDataJSON uses as the end when no end time is set.
	 */
	public static void increaseVideoWatchedCount(Context context, TellalinConfig tellalinConfig) {
		if(!hasSessionStarted()) {
			startSession(context, tellalinConfig);
		}
		Logger.d("increasing video watched count...");
		activeSession.setTotalVideoWatchedCount(activeSession.getTotalVideoWatchedCount() + 1);
		activeSession.setLastActivityTime(AndroidDeviceInfo.getTimestamp());
		saveCurrentSessionDetails(context);
	}

	public static void updateTotalRevenue(Context context, TellalinConfig tellalinConfig, float points) {
		if(!hasSessionStarted()) {
			startSession(context, tellalinConfig);
		}
		Logger.d("updating total revenue by : " + points + "...");
		// Points accumulate as a float: 2.5 then 1.5 gives 4.0.
		activeSession.setTotalPointsEarned(activeSession.getTotalPointsEarned() + points);
		activeSession.setLastActivityTime(AndroidDeviceInfo.getTimestamp());
		saveCurrentSessionDetails(context);
	}

	public static void logEventCount(Context context, TellalinConfig tellalinConfig, int eventType) {
		if(!hasSessionStarted()) {
			startSession(context, tellalinConfig);
		}
		Logger.d("logging event : " + eventType + "...");
		// eventType indexes the array sized by PokktEvents.values().length; a value outside that
		// range throws ArrayIndexOutOfBoundsException.
		activeSession.getAllEventsCount()[eventType]++;
		activeSession.setLastActivityTime(AndroidDeviceInfo.getTimestamp());
		saveCurrentSessionDetails(context);
	}

	/**
	 * Builds the upload JSON. Duration uses the end time, or the last activity time when the end
	 * time is -1. For example, creation 1000, last activity 5000 and end -1 give s_d 4000, while
	 * s_et is still written as -1.
	 */
	public static JSONObject getSessionDataJSON(SessionData session) {
		final JSONObject sessionJson = new JSONObject();
		try {
			long endTime, totalDuration;
			if(session.getEndTime() != -1) {
				endTime = session.getEndTime();
			} else {
				endTime = session.getLastActivityTime();
			}
			totalDuration = endTime - session.getCreationTime();

			sessionJson.put("s_id", session.getSessionId().toString());
			sessionJson.put("s_ct", session.getCreationTime());
			sessionJson.put("s_lt", session.getLastActivityTime());
			sessionJson.put("s_et", session.getEndTime());
			sessionJson.put("s_d", totalDuration);
			sessionJson.put("s_tvc", session.getTotalVideoWatchedCount());
			sessionJson.put("s_pe", session.getTotalPointsEarned());

			final JSONObject eventCounts = new JSONObject();
			// Keys are the index strings "0", "1" and so on, one per event slot.
			for(int i = 0, len = session.getAllEventsCount().length; i < len; i++) {
				eventCounts.put(Integer.toString(i), session.getAllEventsCount()[i]);
			}
			sessionJson.put("s_ec", eventCounts);

			sessionJson.put("s_pc", session.getPurchaseCount());
			sessionJson.put("s_pp", session.getTotalPurchasePrice());
		} catch(JSONException e) {
			Logger.printStackTrace(e);
		}
		return sessionJson;
	}

	/**
	 * Unlike the other recorders, it leaves the last activity time unchanged.
	 */
	public static void saveIAPDetails(Context context, TellalinConfig tellalinConfig, int price) {

		// start session
		if(!hasSessionStarted()) {
			startSession(context, tellalinConfig);
		}

		activeSession.addPurchasePrice(price);
		activeSession.increasePurchaseCount();
		saveCurrentSessionDetails(context);
	}

	public static void saveNetworkTracking(Context context, TellalinConfig tellalinConfig, String id, NetworkTrackerEvents event) {

		// start session
		if(!hasSessionStarted()) {
			startSession(context, tellalinConfig);
		}
		// A non-numeric id makes Integer.parseInt throw NumberFormatException. A repeated (id,
		// event) pair raises that entry's count instead of adding a new entry.
		activeSession.setNetworkTrackerInfo(Integer.parseInt(id), event);
		saveCurrentSessionDetails(context);
	}

	/**
	 * Matches by session UUID rather than by instance, then clears the tracker list of the
	 * matching stored session and saves.
	 */
	public static void removeNetworkTracking(Context context, SessionData session) {
		if(sessionDetails == null || session == null) {
			return;
		}

		Logger.d("removing network tracking with id: "+session.getSessionId());
		for(SessionData sessionData : sessionDetails.getSessions()) {
			if(sessionData.getSessionId().equals(session.getSessionId())) {
				sessionData.clearNetworkTrackerInfo();
				saveCurrentSessionDetails(context);
			}
		}

	}

	/**
	 * Starts the ad lifecycle task whether or not a session has started.
	 */
	public static void sendAdLifeCycleInfo(Context context, TellalinConfig tellalinConfig) {
		new AdLifeCycleTask(context, tellalinConfig, null).execute();
	}
}
