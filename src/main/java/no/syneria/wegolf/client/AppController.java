/*
 * Keeps the client's shared state and starts it up, stores records, and builds server requests.
 * The constructor picks the translation strings. run() then reads app properties, creates
 * serverLink, settles the config status and entitlements, queues splash messages and opens the
 * menu through the navigator before setting ready. The storage helpers put a package-style prefix
 * on each record type and pass the call to RecordStoreManager. Each build*Request method fills an
 * array of StringStore messages, addressed to "Public" or to userName, and wraps it with
 * serverLink in a ServerConnectWorker, so it needs run() to have finished first.
 */
package no.syneria.wegolf.client;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.Course;
import unnamed.Decimal;
import unnamed.GameHost;
import unnamed.I18nStrings;
import unnamed.Log;
import unnamed.Message;
import unnamed.NetResult;
import unnamed.RecordStoreManager;
import unnamed.ServerClient;
import unnamed.ServerConnectWorker;
import unnamed.StringStore;
import unnamed.TextSource;
import unnamed.WindowControl;

/**
 * Controller of the application. Executes application tasks, including
 * startup, storage and client server communication. Also delegates screen
 * actions.
 */
public final class AppController extends Task {

	/**
	 * Record-store wrapper behind all load, save, list and size calls; the constructor creates it
	 * and run() checks it again for null.
	 */
	private RecordStoreManager store;

	private Main midlet;

	/**
	 * Created in the constructor with this controller; run() and Main send it menu codes and
	 * pending actions.
	 */
	public WindowControl navigator;
	/**
	 * Turns true only as the last step of run() and is read through isReady().
	 */
	private boolean ready = false;
	/**
	 * Null until run() creates it; every build*Request method passes it to ServerConnectWorker.
	 */
	public ServerClient serverLink = null;
	/**
	 * Filled lazily from the config by resolveUserName(); run() first tries the User-Name app
	 * property.
	 */
	public String userName;
	private String synchUrl, baseUrl, version;
	/**
	 * Holds the one action that Main replays on resume; setPending replaces it and clearPending
	 * drops it.
	 */
	private PendingEntry pending;

	/**
	 * Splash text lines, added by addMessage and copied out by getEntries.
	 */
	private Vector messages = new Vector();
	/**
	 * Time in milliseconds of the latest addMessage call; getInterval returns this absolute time,
	 * not a duration.
	 */
	private long lastMessageTime = 0L;

	/**
	 * Locale order: a stored I18NStrings record wins, then the config locale, then the phone
	 * locale, then the Wegolf-Locale property. "en" maps to "default".
	 */
	public AppController(Main m) {

		midlet = m;
		navigator = new WindowControl(midlet, this);

		// The field has no initializer, so this branch always creates the manager here.
		if (store == null)
			store = new RecordStoreManager();

		// The key of a stored I18NStrings record means a downloaded language exists; its strings
		// are used in place of the bundled resource.
		String storedLanguage = getStoredLanguage();
		if (storedLanguage == null) {
			String loc = "default";
			// loadConfig creates a fresh Config when none is stored, so it never returns null
			// here; a null config locale falls through to the phone locale.
			Config config = loadConfig();
			if (config != null && config.getLocale() != null) {
				loc = config.getLocale();
			} else {
				String ploc = System.getProperty("microedition.locale");
				Log.log("Phone locale: " + ploc);
				if (ploc != null) {
					// A phone locale such as "nb-NO" is cut to its first two characters, giving
					// "nb".
					if (ploc.length() > 2)
						loc = ploc.substring(0, 2);
				} else {
					// This property is read only when the phone reports no locale; it may be null,
					// which the next check handles.
					loc = midlet.getAppProperty("Wegolf-Locale");
				}
			}
			if (loc == null || loc.equals("en"))
				loc = "default";
			Log.log("Wegolf Locale: " + loc);
			I18n.initialize(loc);
		} else
			I18n.setStrings((I18nStrings) loadRecord(storedLanguage,
					"I18NStrings"));
	}

	/**
	 * baseUrl is set only in run, so call this after run. The result is base, share prefix, user
	 * name, "/", the friend's phone number and ".jad".
	 */
	public final String jadUrl(String friendPhone) {
		// When userName is null, resolveUserName first loads the name from the config; a null part
		// is appended as the text "null".
		StringBuffer ret = new StringBuffer();
		ret.append(baseUrl).append(midlet.getAppProperty(
						"Wegolf-Share-Prefix")).append(resolveUserName()).append(
						"/").append(friendPhone).append(".jad");
		return ret.toString();
	}
	
	public final String getBaseUrl() {
		return midlet.getAppProperty("Wegolf-Base-Url");
	}
	
	public final String getHomeUrl() {
		return midlet.getAppProperty("Wegolf-Home-Url");
	}

	public final String getAppName() {
		return midlet.getAppProperty("MIDlet-Name");
	}

	public final String readProperty(String key) {
		return midlet.getAppProperty(key);
	}
	
	public final String getVendor() {
		return midlet.getAppProperty("MIDlet-Vendor");
	}
	
	public final String getVersion() {
		return version;
	}
	
	public final int usedKilobytes(String type) {
		// Integer division plus one rounds upward and never returns zero, e.g. 3000 bytes gives 2
		// + 1 = 3 and 0 bytes gives 1.
		return (store.getSize("no.syneria.wireless.wemidlet." + type)/1024) + 1;
	}
	
	public final int availableKilobytes(String type) {
		return (store.getSizeAvailable("no.syneria.wireless.wemidlet." + type)/1024) + 1;
	}
	
	public final boolean hasRoomForCourse() {
		return store.isRoomForOneMore("no.syneria.wireless.wemidlet.Course");
	}

	public final void saveRecord(TextSource t) {
		store.save(t);
	}

	/**
	 * Types are looked up under this prefix, while getPictures and getTracks list their records
	 * under a different one.
	 */
	public final TextSource loadRecord(String key, String type) {
		return store.load(key, "no.syneria.wireless.wemidlet." + type);
	}

	public final void deleteRecord(String key, String type) {
		store.delete(key, "no.syneria.wireless.wemidlet." + type);
	}

	public final String[] getCourses() {
		// A null listing becomes an empty array, so callers can loop over the result without a
		// null check.
		String[] ret = store.list("no.syneria.wireless.wemidlet.Course");
		if (ret != null)
			return ret;
		return new String[0];
	}

	public final boolean hasRoomForPlayer() {
		return store.isRoomForOneMore("no.syneria.wireless.wemidlet.Player");
	}

	public final String[] getPlayers() {
		String[] ret = store.list("no.syneria.wireless.wemidlet.Player");
		if (ret != null)
			return ret;
		return new String[0];
	}

	/**
	 * Only the first listed key is returned; null means no language record is stored.
	 */
	public final String getStoredLanguage() {
		String[] ret = store.list("no.syneria.wireless.wemidlet.I18NStrings");
		if (ret != null)
			return ret[0];
		return null;
	}

	public final boolean hasRoomForRound() {
		return store.isRoomForOneMore("no.syneria.wireless.wemidlet.Round");
	}

	public final String[] getRounds() {
		String[] ret = store.list("no.syneria.wireless.wemidlet.Round");
		if (ret != null)
			return ret;
		return new String[0];
	}

	public final String[] getPictures() {
		String[] ret = store.list("no.syneria.wegolf.common.Picture");
		if (ret != null)
			return ret;		return new String[0];
	}

	public final String[] getTracks() {
		String[] ret = store.list("no.syneria.wegolf.common.Track");
		// When no tracks are stored, the result is one translated notice string, not an empty
		// array, so callers get a single entry that is not a record key.
		if (ret != null)
			return ret;
		else {
			ret = new String[1];
			ret[0] = I18n.translate("m.no tracks");
		}
		return ret;
	}

	/**
	 * Composes &lt;topicGetReq&gt;-messages to issue request that the server
	 * should fetch topics on behalf of the application. Private courses have
	 * their " (private)" suffix removed.
	 * 
	 * @param topic_ids
	 *          the ids of the topics to fetch
	 * @param topic_type
	 *          the type of the topics
	 * @return a ServerConnectWorker ready to be invoked
	 */
	public final ServerConnectWorker buildGetRequest(String[] topic_ids,
			String topic_type) {
		// topic_ids is changed in place, so the caller's array holds the stripped ids afterwards.
		StringStore[] messages = new StringStore[topic_ids.length];
		if (topic_type.equals("Course")) {
			for (int i = 0; i < topic_ids.length; i++) {
				// For example, "Bakke (private)" is sent as "Bakke" with Subscriber userName,
				// while "Bakke" stays as it is with Subscriber "Public".
				boolean normal = !topic_ids[i].endsWith(" (private)");
				if (normal) { // Public
					topic_ids[i] = topic_ids[i].substring(0, topic_ids[i]
							.length()
							- "".length());
					messages[i] = new StringStore("TopicGetReq");
					messages[i].put("Subscriber", "Public");
					messages[i].put("Topic", topic_type);
					messages[i].put("TopicId", topic_ids[i]);
				} else {
					topic_ids[i] = topic_ids[i].substring(0, topic_ids[i]
							.length()
							- " (private)".length());
					messages[i] = new StringStore("TopicGetReq");
					messages[i].put("Subscriber", userName);
					messages[i].put("Topic", topic_type);
					messages[i].put("TopicId", topic_ids[i]);
				}
			}
		} else {
			for (int i = 0; i < topic_ids.length; i++) {
				messages[i] = new StringStore("TopicGetReq");
				// Language tables live under the "Public" subscriber; every other type is
				// requested for the current user.
				if (topic_type.equals("I18NStrings"))
					messages[i].put("Subscriber", "Public");
				else
					messages[i].put("Subscriber", userName);
				messages[i].put("Topic", topic_type);
				messages[i].put("TopicId", topic_ids[i]);
			}
		}
		return new ServerConnectWorker(serverLink, messages);
	}

	/**
	 * Builds &lt;topicStoreReq&gt;-messages to issue storing of topics in the
	 * server on behalf of the application. Courses are special, and their names
	 * are modified.
	 * 
	 * @param topic_ids
	 *          the ids of the stored topics to send
	 * @param topic_type
	 *          the type of the topics
	 * @return a ServerConnectWorker ready to be invoked
	 */
	public final ServerConnectWorker buildStoreRequest(String[] topic_ids,
			String topic_type) {
		StringStore[] messages = new StringStore[topic_ids.length];
		if (topic_type.equals("Course")) {
			for (int i = 0; i < topic_ids.length; i++) {
				// The course is loaded from storage and its private suffix is cut from the name of
				// the loaded object before it goes into the message.
				Course s = (Course) store.load(topic_ids[i],
						"no.syneria.wireless.wemidlet." + topic_type);
				if (s.name.endsWith(" (private)"))
					s.name = s.name.substring(0, s.name.length()
							- " (private)".length());
				messages[i] = new StringStore("TopicStoreReq");
				messages[i].put("Subscriber", userName);
				messages[i].put("Topic", topic_type);
				messages[i].putItem("Course", s);
			}
		} else {
			for (int i = 0; i < topic_ids.length; i++) {
				messages[i] = new StringStore("TopicStoreReq");
				messages[i].put("Subscriber", userName);
				messages[i].put("Topic", topic_type);
				// Records that are not courses are loaded and embedded under their own type name.
				messages[i].putItem(topic_type, store.load(topic_ids[i],
						"no.syneria.wireless.wemidlet." + topic_type));
			}
		}
		return new ServerConnectWorker(serverLink, messages);
	}

	/**
	 * Composes a SendMail message to issue that the server should send a mail
	 * message on behalf of the application.
	 * 
	 * @param mail
	 *          the mail to send
	 * @return a ServerConnectWorker ready to be invoked
	 */
	public final ServerConnectWorker buildMailRequest(TextSource mail) {
		StringStore[] messages = new StringStore[1];
		for (int i = 0; i < messages.length; i++) {
			messages[i] = new StringStore("SendMail");
			messages[i].put("Subscriber", userName);
			messages[i].putItem("Mail", mail);
		}
		return new ServerConnectWorker(serverLink, messages);
	}

	public final ServerConnectWorker buildWeatherRequest(Decimal lat, Decimal lng) {
		StringStore[] messages = new StringStore[1];
		messages[0] = new StringStore("WeatherReq");
		messages[0].put("Subscriber", userName);
		messages[0].put("lat", lat.toString());
		messages[0].put("lng", lng.toString());
		return new ServerConnectWorker(serverLink, messages);
	}

	public final ServerConnectWorker buildSmsRequest(String phonenum, String rest) {
		// The first message is an SMSCentral header with no fields; the second looks the
		// subscriber up by phone number and adds Email only when rest is not null.
		StringStore[] messages = new StringStore[2];
		messages[0] = new StringStore("SMSCentral");
		messages[1] = new StringStore("TopicGetReq");
		messages[1].put("Topic", "Subscriber");
		messages[1].put("TopicId", phonenum);
		if (rest != null)
			messages[1].put("Email", rest);
		return new ServerConnectWorker(serverLink, messages);
	}

	public final ServerConnectWorker buildSalesChannelRequest() {
		StringStore[] messages = new StringStore[1];
		messages[0] = new StringStore("SMSCentral");
		// The channel comes from the Channel app property and defaults to "Unknown".
		String channel = "Unknown";
		if (readProperty("Wegolf-Channel") != null)
			channel = readProperty("Wegolf-Channel");

		messages[0].put("SalesChannel", channel);
		return new ServerConnectWorker(serverLink, messages, 45);
	}

	public final ServerConnectWorker buildDirectoryRequest(String topic_type) {
		StringStore[] messages = null;
		// For courses, both the public directory and the user's own directory are listed, so the
		// worker carries two messages.
		if (topic_type.equals("Course")) {
			messages = new StringStore[2];
			messages[0] = new StringStore("DirectoryListReq");
			messages[0].put("Subscriber", "Public");
			messages[0].put("Topic", topic_type);
			messages[1] = new StringStore("DirectoryListReq");
			messages[1].put("Subscriber", userName);
			messages[1].put("Topic", topic_type);
		} else if (topic_type.equals("I18NStrings")) {
			messages = new StringStore[1];
			messages[0] = new StringStore("DirectoryListReq");
			messages[0].put("Subscriber", "Public");
			messages[0].put("Topic", topic_type);
		} else {
			messages = new StringStore[1];
			messages[0] = new StringStore("DirectoryListReq");
			messages[0].put("Subscriber", userName);
			messages[0].put("Topic", topic_type);
		}
		return new ServerConnectWorker(serverLink, messages);
	}

	public final ServerConnectWorker buildCountrySearchRequest(String countryKey) {
		StringStore[] messages = new StringStore[1];
		messages[0] = new StringStore("DirectoryListReq");
		messages[0].put("Topic", "Course");
		messages[0].put("Subscriber", userName);
		// The search string is "Country:" plus the key, e.g. "Country:NO".
		messages[0].put("DirListSearchString", "Country:" + countryKey);
		return new ServerConnectWorker(serverLink, messages);
	}

	public final Config loadConfig() {
		Config ret = (Config) store.load("Config",
				"no.syneria.wireless.wemidlet.Config");
		// The first time, or when nothing is stored, a new Config is returned and is not saved
		// yet.
		if (ret == null) {
			ret = new Config();
		}
		return ret;
	}

	public final void saveConfig(Config config) {
		store.save(config);
		// Entitlements are applied again on every save, so the feature flags follow the stored
		// status right away.
		Entitlements.applyConfig(config);
	}

	public final String resolveUserName() {
		// The name is cached once it is found; a null name is looked up again on the next call.
		if (userName == null) {
			Config c = loadConfig();
			userName = (c != null ? c.getPlayerName() : null);
		}
		return userName;
	}

	public final boolean isReady() {
		return ready;
	}

	public final NetResult getResult() {
		// Always null.
		return null;
	}

	private void addMessage(String add) {
		messages.addElement(add);
		lastMessageTime = System.currentTimeMillis();
	}

	public final void run() {
		addMessage(I18n.translate("i.wegolf loading..."));
		try {
			// The one-second pause keeps the loading text on screen; an interruption is ignored.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}

		String debug;
		// Any value of the Debug property, even an empty one, turns logging on.
		if ((debug = midlet.getAppProperty("Wegolf-Debug")) != null) {
			Log.enabled = true;
		} else {
			Log.enabled = false;
		}
		synchUrl = midlet.getAppProperty("Wegolf-Synch-Url");
		baseUrl = midlet.getAppProperty("Wegolf-Base-Url");
		// When the property is missing, a built-in default URL is used.
		if (synchUrl == null)
			synchUrl = "http://sync.example:30080/betaportal/";
		if (store == null)
			store = new RecordStoreManager();
		version = midlet.getAppProperty("MIDlet-Version");
		if (version == null)
			version = "unknown";
		// serverLink exists only from here on, so the request builders must not run before this
		// point.
		serverLink = new ServerClient(synchUrl, version);

		Config config = loadConfig();
		// Only a config whose status is still "Unknown" gets a status: the Scode app property if
		// set, else "Normal.Trial". It is saved at once.
		if (config.getStatus().equals("Unknown")) {

			String scode = midlet.getAppProperty("Wegolf-Scode");
			if (scode != null) {
				config.setStatus(scode);
			} else
				config.setStatus("Normal.Trial");
			saveConfig(config);
		}
		// Applied again here, so the flags are also set when the status was already known and no
		// save happened.
		Entitlements.applyConfig(config);

		// The app property's user name takes priority over the name in the config.
		userName = midlet.getAppProperty("Wegolf-User-Name");
		if (userName == null)
			userName = config.getPlayerName();

		if (version != null)
			addMessage("v " + version);
		// userName was just set above, so this adds the name only when one of the two sources gave
		// it.
		if (resolveUserName() != null)
			addMessage(userName);
		addMessage(I18n.translate("i.welcome!"));
		navigator.handleMenuCommand(1);
		// ready is set after code 1 has created the handlers, so the splash cannot dispatch 0 first.
		ready = true;
	}

	public final long getInterval() {
		return lastMessageTime;
	}

	public final String[] getEntries() {
		String[] ret = new String[messages.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = (String) messages.elementAt(i);
		return ret;
	}

	public final boolean isRunning() {
		// Always true.
		return true;
	}

	/**
	 * Acts only with extended entitlement and an uninitialized GameHost. Built-in GPS configs use
	 * mode 1. A stored GPS URL uses mode 0 with that URL, then startReading. With neither, the JSR 179
	 * location API must be present; then the config is marked built-in GPS with no URL and saved
	 * before mode 1.
	 */
	public final void startGps() {
		if (Entitlements.canUseExtended()) {
			if (!GameHost.isInitialized()) {
				Config config = loadConfig();
				if (config.isBuiltInGps()) {
					GameHost.setMode(1);
					GameHost.getInstance();
					GameHost.setConnectionUrl(null);
				} else if (config.getGpsUrl() != null) {
					String gpsUrl = config.getGpsUrl();
					GameHost.setMode(0);
					GameHost.getInstance();
					GameHost.setConnectionUrl(gpsUrl);
					GameHost.startReading();
				} else {
					if (PhoneCapabilities.isSupported("jsr179")) {
						config.setBuiltInGps(true);
						config.setGpsUrl(null);
						saveConfig(config);
						GameHost.setMode(1);
						GameHost.getInstance();
						GameHost.setConnectionUrl(null);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public static Image loadImage(String resource) {
		// Returns null when the resource can't be read; only an IOException is caught.
		Image img = null;
		try {
			img = Image.createImage(resource);
		} catch (IOException io) {
		}
		return img;
	}

	public final void setPending(int code, Message payload) {
		pending = new PendingEntry(this, code, payload);
	}

	public final void clearPending() {
		pending = null;
	}
	
	public final PendingEntry getPending() {
		return pending;
	}
}
