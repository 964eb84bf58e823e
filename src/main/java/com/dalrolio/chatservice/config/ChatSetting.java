/*
 * Holds the chat configuration: per-channel message-type lists, tab and button highlight flags,
 * voice limits, ban authority, old-chat cleanup counts and a top notice. The static parse builds
 * an instance from a JSON object. It starts from the constructor defaults and overwrites only the
 * sections it finds, and copy lets an existing instance take over another's values. Getters mostly
 * return plain fields. The per-channel lookups go through string-keyed maps, and the battle tip
 * getters read the static messageShow JSON kept by the latest parse. That static object is shared
 * by every instance, so a parse that finds a messageShow section replaces it for all of them.
 */
package com.dalrolio.chatservice.config;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.gswitch.SwitchManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSetting {
	private static final String TAG="ChatSetting";
	private int[] countryNormalMessageTypes;
	private int[] countrySystemMessageTypes;
	private int countrySystemMessageCount;
	private int[] allianceNormalMessageTypes;
	private int[] allianceSystemMessageTypes;
	private int allianceSystemMessageCount;
	private int[] singleNormalMessageTypes;
	private int[] groupNormalMessageTypes;
	private int[] knightTeamMessageTypes;
	private int voiceCountDown;
	private int voiceMaxDuration;
	private int countryTabTip;
	private int allianceTabTip;
	private int countrySystemTip;
	private int allianceSystemTip;
	private int saCampTip;
	private int sectForceTip;
	private int strangerMessageBoxTip;
	private int modMessageTip;
	private int normalGroupChatTip;
	private int singleChatTip;
	private int[] translateMessageTypes;
	private int[] launchGroupChannelTypes;
	private int messageWaitGameTime;
	private int battleChatTip;
	private int battleCampChatTip;
	/**
	 * Static, so one object serves every ChatSetting and is replaced by each parse that meets a
	 * messageShow section; copy does not touch it.
	 */
	static JSONObject messageShowObj=null;//用于取出各个战斗提示

	/**
	 * Keyed by channel type as a decimal string, as String.valueOf gives it, so a lookup for
	 * channel 3 hits the key "3"; filled from the normalMessageTypes section of parse.
	 */
	private Map<String, int[]> normalMessageTypesMap;

	/**
	 * Same key scheme as the normal map, filled from the systemMessageTypes section.
	 */
	private Map<String, int[]> systemMessageTypesMap;

	/**
	 * Per-channel audio send value, keyed like the message-type maps; channels absent from it read
	 * as 0 through getEnableSendAudio.
	 */
	private Map<String, Integer> enableSendAudioMap;
	
	/**
	 * Channels listed under show_knight_icon map to 1; any other channel reads as 0 through
	 * getKnightShowIconMap.
	 */
	private Map<String, Integer> knightIconShowMap;

	private int[] banAuthority;

	/**
	 * Both counts stay 0 unless parse finds a deleteOldChatData section.
	 */
	private int deleteOldChatDataTriggerCount;
	private int deleteOldChatDataKeepCount;

	private String topNoticeDialog;

	private String topNoticeFaq;

	private boolean topNoticeSwitch;

	/**
	 * Defaults used when parse finds no section or stops early: empty arrays and maps rather than
	 * null, 100 for the two system message counts, 10 and 60 for voice, and 5 for the wait time;
	 * the tip fields keep Java's default of 0.
	 */
	public ChatSetting() {
		countryNormalMessageTypes = new int[0];
		countrySystemMessageTypes = new int[0];
		countrySystemMessageCount = 100;
		allianceNormalMessageTypes = new int[0];
		allianceSystemMessageTypes = new int[0];
		allianceSystemMessageCount = 100;
		singleNormalMessageTypes = new int[0];
		groupNormalMessageTypes = new int[0];
		knightTeamMessageTypes = new int[0];
		voiceCountDown = 10;
		voiceMaxDuration = 60;
		translateMessageTypes = new int[0];
		launchGroupChannelTypes = new int[0];
		messageWaitGameTime=5;
		normalMessageTypesMap = new HashMap<>();
		systemMessageTypesMap = new HashMap<>();
		enableSendAudioMap =new HashMap<>();
		knightIconShowMap=new HashMap<>();
		banAuthority = new int[0];
		deleteOldChatDataTriggerCount = 0;
		deleteOldChatDataKeepCount = 0;
		topNoticeDialog = "";
		topNoticeFaq = "";
		topNoticeSwitch = false;
	}

	/**
	 * Shallow: arrays and maps are assigned by reference, so afterwards both instances share the
	 * same collections, and a later put through either one's per-channel setters is seen by the
	 * other.
	 */
	public void copy(ChatSetting chatSetting) {
		countryNormalMessageTypes = chatSetting.countryNormalMessageTypes;
		countrySystemMessageTypes = chatSetting.countrySystemMessageTypes;
		countrySystemMessageCount = chatSetting.countrySystemMessageCount;
		allianceNormalMessageTypes = chatSetting.allianceNormalMessageTypes;
		allianceSystemMessageTypes = chatSetting.allianceSystemMessageTypes;
		allianceSystemMessageCount = chatSetting.allianceSystemMessageCount;
		singleNormalMessageTypes = chatSetting.singleNormalMessageTypes;
		groupNormalMessageTypes = chatSetting.groupNormalMessageTypes;
		knightTeamMessageTypes = chatSetting.knightTeamMessageTypes;
		voiceCountDown = chatSetting.voiceCountDown;
		voiceMaxDuration = chatSetting.voiceMaxDuration;
		countryTabTip = chatSetting.countryTabTip;
		allianceTabTip = chatSetting.allianceTabTip;
		countrySystemTip = chatSetting.countrySystemTip;
		allianceSystemTip = chatSetting.allianceSystemTip;
		saCampTip = chatSetting.saCampTip;
		sectForceTip = chatSetting.sectForceTip;
		strangerMessageBoxTip = chatSetting.strangerMessageBoxTip;
		modMessageTip = chatSetting.modMessageTip;
		normalGroupChatTip = chatSetting.normalGroupChatTip;
		singleChatTip = chatSetting.singleChatTip;
		translateMessageTypes = chatSetting.translateMessageTypes;
		launchGroupChannelTypes = chatSetting.launchGroupChannelTypes;
		messageWaitGameTime = chatSetting.messageWaitGameTime;
		normalMessageTypesMap = chatSetting.normalMessageTypesMap;
		systemMessageTypesMap = chatSetting.systemMessageTypesMap;
		enableSendAudioMap=chatSetting.enableSendAudioMap;
		knightIconShowMap=chatSetting.knightIconShowMap;
		banAuthority = chatSetting.banAuthority;
		deleteOldChatDataTriggerCount = chatSetting.deleteOldChatDataTriggerCount;
		deleteOldChatDataKeepCount = chatSetting.deleteOldChatDataKeepCount;
		topNoticeDialog = chatSetting.topNoticeDialog;
		topNoticeFaq = chatSetting.topNoticeFaq;
		topNoticeSwitch = chatSetting.topNoticeSwitch;
	}

	public int getCountrySystemMessageCount() {
		return countrySystemMessageCount;
	}

	public void setCountrySystemMessageCount(int countrySystemMessageCount) {
		this.countrySystemMessageCount = countrySystemMessageCount;
	}

	public int[] getCountryNormalMessageTypes() {
		return countryNormalMessageTypes;
	}

	public void setCountryNormalMessageTypes(int[] countryNormalMessageTypes) {
		this.countryNormalMessageTypes = countryNormalMessageTypes;
	}

	// 新配置
	public int[] getNormalMessageTypesByChannelType(int channelType) {
		// With the ecg_chat_new_base_config switch on, the result depends on the channel and is
		// null when that channel has no entry. With it off, every channel gets the country normal
		// list, e.g. channel 5 returns the same array as getCountryNormalMessageTypes.
		if(SwitchManager.isEnable("ecg_chat_new_base_config")) {
			return normalMessageTypesMap.get(String.valueOf(channelType));
		} else {
			return getCountryNormalMessageTypes();
		}
	}

	// 新配置
	public void setNormalMessageTypesByChannelType(String channelType,
			int[] messageTypes) {
		// Stores the caller's array itself; a later put for the same channel replaces the earlier
		// list.
		normalMessageTypesMap.put(channelType, messageTypes);
	}

	public int[] getCountrySystemMessageTypes() {
		return countrySystemMessageTypes;
	}

	public void setCountrySystemMessageTypes(int[] countrySystemMessageTypes) {
		this.countrySystemMessageTypes = countrySystemMessageTypes;
	}

	// 新配置
	public int[] getSystemMessageTypesByChannelType(int channelType) {
		// Unlike the normal lookup, this ignores the switch and returns null for a channel with no
		// entry.
		return systemMessageTypesMap.get(String.valueOf(channelType));
	}

	// 新配置
	public void setSystemMessageTypesByChannelType(String channelType,
			int[] messageTypes) {
		systemMessageTypesMap.put(channelType, messageTypes);
	}

	public int getCountryTabTip() {
		return countryTabTip;
	}

	public void setCountryTabTip(int countryTabTip) {
		this.countryTabTip = countryTabTip;
	}

	public int getAllianceSystemMessageCount() {
		return allianceSystemMessageCount;
	}

	public void setAllianceSystemMessageCount(int allianceSystemMessageCount) {
		this.allianceSystemMessageCount = allianceSystemMessageCount;
	}

	public int[] getAllianceNormalMessageTypes() {
		return allianceNormalMessageTypes;
	}

	public void setAllianceNormalMessageTypes(int[] allianceNormalMessageTypes) {
		this.allianceNormalMessageTypes = allianceNormalMessageTypes;
	}

	public int[] getAllianceSystemMessageTypes() {
		return allianceSystemMessageTypes;
	}

	public void setAllianceSystemMessageTypes(int[] allianceSystemMessageTypes) {
		this.allianceSystemMessageTypes = allianceSystemMessageTypes;
	}

	public int getAllianceTabTip() {
		return allianceTabTip;
	}

	public void setAllianceTabTip(int allianceTabTip) {
		this.allianceTabTip = allianceTabTip;
	}

	public int[] getSingleNormalMessageTypes() {
		return singleNormalMessageTypes;
	}

	public void setSingleNormalMessageTypes(int[] singleNormalMessageTypes) {
		this.singleNormalMessageTypes = singleNormalMessageTypes;
	}

	public int[] getGroupNormalMessageTypes() {
		return groupNormalMessageTypes;
	}

	public void setGroupNormalMessageTypes(int[] groupNormalMessageTypes) {
		this.groupNormalMessageTypes = groupNormalMessageTypes;
	}

	public int getVoiceCountDown() {
		return voiceCountDown;
	}

	public void setVoiceCountDown(int voiceCountDown) {
		this.voiceCountDown = voiceCountDown;
	}

	public int getVoiceMaxDuration() {
		return voiceMaxDuration;
	}

	public void setVoiceMaxDuration(int voiceMaxDuration) {
		this.voiceMaxDuration = voiceMaxDuration;
	}

	public int getCountrySystemTip() {
		return countrySystemTip;
	}

	public void setCountrySystemTip(int countrySystemTip) {
		this.countrySystemTip = countrySystemTip;
	}

	public int getAllianceSystemTip() {
		return allianceSystemTip;
	}

	public void setAllianceSystemTip(int allianceSystemTip) {
		this.allianceSystemTip = allianceSystemTip;
	}

	public int getSaCampTip() {
		return saCampTip;
	}

	public void setSaCampTip(int saCampTip) {
		this.saCampTip = saCampTip;
	}

	/**
	 * 获取战斗公共频道提示
	 * @param battleType
	 * @return
	 */
	public int getBattleChatTipByBattleType(int battleType) {
		// -1 counts as no battle and yields 0 without reading the JSON.
		if(battleType==-1){
			return 0;
		}
		// e.g. battleType 2 gives the key battle_tab_tip_2, looked up in the messageShow object
		// kept by the last parse.
		String key=String.format("battle_tab_tip_%s",battleType);
		// No parse yet, a missing key or a value that can't be read as an int all give 0.
		if(messageShowObj!=null&&messageShowObj.has(key)){
			try {
				return messageShowObj.getInt(key);
			} catch (JSONException e){
				return 0;
			}
		}
		return 0;
	}
	/**
	 * 获取战斗阵营频道提示
	 * @param battleType
	 * @return
	 */
	public int getBattleCampChatTipByBattleType(int battleType) {
		if(battleType==-1){
			return 0;
		}
		// Same scheme with the prefix camp_tab_tip_, e.g. battleType 2 reads camp_tab_tip_2; the
		// unsuffixed camp_tab_tip key is a separate value that parse stores as saCampTip.
		String key=String.format("camp_tab_tip_%s",battleType);
		if(messageShowObj!=null&&messageShowObj.has(key)){
			try {
				return messageShowObj.getInt(key);
			} catch (JSONException e){
				return 0;
			}
		}
		return 0;
	}


	public int getSectForceTip() {
		return sectForceTip;
	}

	public void setSectForceTip(int sectForceTip) {
		this.sectForceTip = sectForceTip;
	}

	public int getStrangerMessageBoxTip() {
		return strangerMessageBoxTip;
	}

	public void setStrangerMessageBoxTip(int strangerMessageBoxTip) {
		this.strangerMessageBoxTip = strangerMessageBoxTip;
	}

	public int getModMessageTip() {
		return modMessageTip;
	}

	public void setModMessageTip(int modMessageTip) {
		this.modMessageTip = modMessageTip;
	}

	public int getNormalGroupChatTip() {
		return normalGroupChatTip;
	}

	public void setNormalGroupChatTip(int normalGroupChatTip) {
		this.normalGroupChatTip = normalGroupChatTip;
	}

	public int getSingleChatTip() {
		return singleChatTip;
	}

	public void setSingleChatTip(int singleChatTip) {
		this.singleChatTip = singleChatTip;
	}

	public int[] getTranslateMessageTypes() {
		return translateMessageTypes;
	}

	public void setTranslateMessageTypes(int[] translateMessageTypes) {
		this.translateMessageTypes = translateMessageTypes;
	}

	public int[] getLaunchGroupChannelTypes() {
		return launchGroupChannelTypes;
	}

	public void setLaunchGroupChannelTypes(int[] launchGroupChannelTypes) {
		this.launchGroupChannelTypes = launchGroupChannelTypes;
	}

	public int getMessageWaitGameTime() {
		return messageWaitGameTime;
	}

	public void setMessageWaitGameTime(int messageWaitGameTime) {
		this.messageWaitGameTime = messageWaitGameTime;
	}

	public int[] getKnightTeamMessageTypes() {
		return knightTeamMessageTypes;
	}

	public void setKnightTeamMessageTypes(int[] knightTeamMessageTypes) {
		this.knightTeamMessageTypes = knightTeamMessageTypes;
	}

	public int getEnableSendAudio(String channelType) {
		// A channel never set reads as 0, as happens for every channel when the enableSendAudio
		// section was absent.
		return enableSendAudioMap.containsKey(channelType)?enableSendAudioMap.get(channelType):0;
	}

	public void setEnableSendAudio(String channelType, Integer b) {
		this.enableSendAudioMap.put(channelType,b);
	}
	
	public int getKnightShowIconMap(String channelType) {
		// Returns 1 only for channels parse found under show_knight_icon, and 0 otherwise.
		return knightIconShowMap.containsKey(channelType)?knightIconShowMap.get(channelType):0;
	}

	public void setKnightIconShowMap(String channelType, Integer b) {
		this.knightIconShowMap.put(channelType,b);
	}
	
    
	public int getDeleteOldChatDataTriggerCount() {
		return deleteOldChatDataTriggerCount;
	}

	/**
	 * Sets deleteOldChatDataTriggerCount; parse passes it the triggerCount of the
	 * deleteOldChatData section.
	 */
	public void setDeleteOldChatDataTeleteOldChatDataTriggerCount(int count) {
		this.deleteOldChatDataTriggerCount = count;
	}

	public int getDeleteOldChatDataKeepCount() {
		return deleteOldChatDataKeepCount;
	}

	public void setDeleteOldChatDataKeepCount(int count) {
		this.deleteOldChatDataKeepCount = count;
	}

	public int[] getBanAuthority() {
		return banAuthority;
	}

	public void setBanAuthority(int[] banAuthority) {
		this.banAuthority = banAuthority;
	}

	public String getTopNoticeDialog() {
		return topNoticeDialog;
	}
	public void setTopNoticeDialog(String topNoticeDialog) {
		this.topNoticeDialog = topNoticeDialog;
	}

	public String getTopNoticeFaq() {
		return topNoticeFaq;
	}

	public void setTopNoticeFaq(String twNoticeFaq) {
		this.topNoticeFaq = twNoticeFaq;
	}

	public boolean isTopNoticeOpen() {
		// True only after parse read both dialog and faq from a topNotice section, or after an
		// explicit setTopNoticeSwitch.
		return topNoticeSwitch;
	}

	public void setTopNoticeSwitch(boolean topNoticeSwitch) {
		this.topNoticeSwitch = topNoticeSwitch;
	}

	public static ChatSetting parse(JSONObject object) {
		// Starts from the constructor defaults, so any section that is absent or never reached
		// keeps them.
		ChatSetting chatSetting = new ChatSetting();
		// One try covers every section. The first exception ends parsing, and the instance is
		// still returned with whatever was set before it. The order of sections therefore matters:
		// a bad messageShow keeps the audio, ban and notice settings from being read.
		try {
			JSONObject subObj;
			// Each section allocates a fresh array before handing it to a setter, so reusing this
			// variable never changes an array already stored.
			int[] types = null;
			if (object.has("messageShow")) {
				subObj = object.getJSONObject("messageShow");
				// Stored before any key is read, so the battle tip getters see this object even if
				// reading its fields fails below.
				messageShowObj=subObj;
				// These two counts are required: getInt throws when the key is missing or not
				// numeric, which ends the whole parse.
				chatSetting.setAllianceSystemMessageCount(subObj
						.getInt("allianceSystemMessageCount"));
				chatSetting.setCountrySystemMessageCount(subObj
						.getInt("countrySystemMessageCount"));

				// getJSONArray throws on a missing or non-array key, and getInt(i) throws on a
				// non-numeric element. Each list key of this section must therefore be present and
				// well formed for the keys after it to load.
				JSONArray countryNormalArray = subObj
						.getJSONArray("countryNormalMessageTypes");
				if (null != countryNormalArray) {
					types = new int[countryNormalArray.length()];
					for (int i = 0; i < countryNormalArray.length(); i++) {
						types[i] = countryNormalArray.getInt(i);
					}
					chatSetting.setCountryNormalMessageTypes(types);
				}

				JSONArray countrySystemArray = subObj
						.getJSONArray("countrySystemMessageTypes");
				if (null != countrySystemArray) {
					types = new int[countrySystemArray.length()];
					for (int i = 0; i < countrySystemArray.length(); i++) {
						types[i] = countrySystemArray.getInt(i);
					}
					chatSetting.setCountrySystemMessageTypes(types);
				}

				// The tip keys, unlike the lists, are optional and checked with has first; a
				// missing one leaves the field at 0.
				if (subObj.has("country_tab_tip")) {
					chatSetting.setCountryTabTip(subObj.getInt("country_tab_tip"));
				}

				if (subObj.has("country_system_tip")) {
					chatSetting.setCountrySystemTip(subObj
							.getInt("country_system_tip"));
				}

				JSONArray allianceNormalArray = subObj
						.getJSONArray("allianceNormalMessageTypes");
				if (null != allianceNormalArray) {
					types = new int[allianceNormalArray.length()];
					for (int i = 0; i < allianceNormalArray.length(); i++) {
						types[i] = allianceNormalArray.getInt(i);
					}
					chatSetting.setAllianceNormalMessageTypes(types);
				}

				JSONArray allianceSystemArray = subObj
						.getJSONArray("allianceSystemMessageTypes");
				if (null != allianceSystemArray) {
					types = new int[allianceSystemArray.length()];
					for (int i = 0; i < allianceSystemArray.length(); i++) {
						types[i] = allianceSystemArray.getInt(i);
					}
					chatSetting.setAllianceSystemMessageTypes(types);
				}
				// 联盟标签闪烁
				if (subObj.has("alliance_tab_tip")) {
					chatSetting.setAllianceTabTip(subObj.getInt("alliance_tab_tip"));
				}

				// 联盟系统标签闪烁
				if (subObj.has("alliance_system_tip")) {
					chatSetting.setAllianceSystemTip(subObj
							.getInt("alliance_system_tip"));
				}

				// 王国营地标签闪烁
				if (subObj.has("camp_tab_tip")) {
					chatSetting.setSaCampTip(subObj.getInt("camp_tab_tip"));
				}
				// 教派界面部队的聊天标签闪烁
				if (subObj.has("force_tab_tip")) {
					chatSetting.setSectForceTip(subObj.getInt("force_tab_tip"));
				}

				JSONArray singleNormalArray = subObj
						.getJSONArray("singleNormalMessageTypes");
				if (null != singleNormalArray) {
					types = new int[singleNormalArray.length()];
					for (int i = 0; i < singleNormalArray.length(); i++) {
						types[i] = singleNormalArray.getInt(i);
					}
					chatSetting.setSingleNormalMessageTypes(types);
				}

				// 个人聊天标签闪烁
				if (subObj.has("single_chat_tip")) {
					chatSetting.setSingleChatTip(subObj.getInt("single_chat_tip"));
				}

				// 版主消息联系我按钮闪烁
				if (subObj.has("mod_new_message_tip")) {
					chatSetting.setModMessageTip(subObj.getInt("mod_new_message_tip"));
				}

				// 聊天陌生人按钮闪烁
				if (subObj.has("stranger_message_box_tip")) {
					chatSetting.setStrangerMessageBoxTip(subObj
							.getInt("stranger_message_box_tip"));
				}

				JSONArray groupNormalArray = subObj
						.getJSONArray("groupNormalMessageTypes");
				if (null != groupNormalArray) {
					types = new int[groupNormalArray.length()];
					for (int i = 0; i < groupNormalArray.length(); i++) {
						types[i] = groupNormalArray.getInt(i);
					}
					chatSetting.setGroupNormalMessageTypes(types);
				}

				if (subObj.has("normal_group_chat_tip")) {
					chatSetting.setNormalGroupChatTip(subObj
							.getInt("normal_group_chat_tip"));
				}

				JSONArray translateArray = subObj
						.getJSONArray("show_translate_button_post_arry");
				if (null != translateArray) {
					types = new int[translateArray.length()];
					for (int i = 0; i < translateArray.length(); i++) {
						types[i] = translateArray.getInt(i);
					}
					chatSetting.setTranslateMessageTypes(types);
				}

				if (subObj.has("click_message_wait_game_callback")) {
					// optInt falls back to 5, matching the constructor default, when the value
					// isn't numeric.
					chatSetting.setMessageWaitGameTime(subObj.optInt("click_message_wait_game_callback",5));
				}

				// 骑士军团消息
				JSONArray knightTeamArray = subObj
						.getJSONArray("knightTeamMessageTypes");
				if (null != knightTeamArray) {
					types = new int[knightTeamArray.length()];
					for (int i = 0; i < knightTeamArray.length(); i++) {
						types[i] = knightTeamArray.getInt(i);
					}
					chatSetting.setKnightTeamMessageTypes(types);
				}
			}

			if (object.has("audioMessage")) {
				subObj = object.getJSONObject("audioMessage");
				// Missing or non-numeric values fall back to the same 10 and 60 seconds the
				// constructor uses.
				chatSetting.setVoiceCountDown(subObj.optInt("countdownSeconds", 10));
				chatSetting.setVoiceMaxDuration(subObj.optInt("maxSeconds", 60));
			}

			if (object.has("launch_group_chat")) {
				subObj = object.getJSONObject("launch_group_chat");
				if (subObj.has("channelTypeArray")) {
					// optJSONArray gives null for a value that isn't an array, which leaves the
					// list empty instead of ending the parse.
					JSONArray launchGroupChatArray = subObj.optJSONArray("channelTypeArray");
					if (null != launchGroupChatArray) {
						types = new int[launchGroupChatArray.length()];
						for (int i = 0; i < launchGroupChatArray.length(); i++) {
							types[i] = launchGroupChatArray.getInt(i);
						}
						chatSetting.setLaunchGroupChannelTypes(types);
					}
				}
			}

			// Each key of this object is a channel type and its value that channel's message-type
			// list, e.g. {"3":[1,2]} stores [1,2] under "3".
			if (object.has("normalMessageTypes")) {
				JSONObject normalMessageTypesSubObj = object.getJSONObject("normalMessageTypes");

				for (Iterator iterator = normalMessageTypesSubObj.keys(); iterator
						.hasNext();) {
					String channelType = String.valueOf(iterator.next());
					// A value that isn't a JSON array fails the cast with a ClassCastException,
					// which the catch below also takes, ending the parse.
					JSONArray messageTypeArray = (JSONArray) normalMessageTypesSubObj
							.get(channelType);
					types = new int[messageTypeArray.length()];
					for (int i = 0; i < messageTypeArray.length(); i++) {
						types[i] = messageTypeArray.getInt(i);
					}

					chatSetting.setNormalMessageTypesByChannelType(
							channelType, types);
				}
			}

			if (object.has("systemMessageTypes")) {
				JSONObject systemMessageTypesSubObj = object
						.getJSONObject("systemMessageTypes");

				for (Iterator iterator = systemMessageTypesSubObj.keys(); iterator
						.hasNext();) {
					String channelType = String.valueOf(iterator.next());
					JSONArray messageTypeArray = (JSONArray) systemMessageTypesSubObj
							.get(channelType);
					types = new int[messageTypeArray.length()];
					for (int i = 0; i < messageTypeArray.length(); i++) {
						types[i] = messageTypeArray.getInt(i);
					}

					chatSetting.setSystemMessageTypesByChannelType(
							channelType, types);
				}
			}
			// Each key is a channel type mapped to an int; getInt throws on a non-numeric value
			// and ends the parse.
			if (object.has("enableSendAudio")) {
				JSONObject enableSendAudioObj = object
						.getJSONObject("enableSendAudio");

				for (Iterator iterator = enableSendAudioObj.keys(); iterator
						.hasNext();) {
					String channelType = String.valueOf(iterator.next());

					chatSetting.setEnableSendAudio(channelType, enableSendAudioObj.getInt(channelType));
				}
			}
			if(object.has("show_knight_icon")){//显示骑士军团图标
				JSONObject knightIconObj= object.getJSONObject("show_knight_icon");
				if(knightIconObj.has("channel_type_array")){
					JSONArray channelTypeArray=knightIconObj.optJSONArray("channel_type_array");
					if (null != channelTypeArray) {
						types = new int[channelTypeArray.length()];
						for (int i = 0; i < channelTypeArray.length(); i++) {
							types[i] = channelTypeArray.optInt(i, -1);
							
							// Every listed channel is marked 1; an entry that can't be read as an
							// int is stored under the key "-1".
							chatSetting.setKnightIconShowMap(Integer.toString(channelTypeArray.optInt(i, -1)), 1);
						}
					}
				}
			}
			// 聊天禁言配置
			if (object.has("banAuthority")) {
				JSONObject subSettingObj = object.getJSONObject("banAuthority");

				// Without gmTypes the ban list stays empty.
				if (subSettingObj.has("gmTypes")) {
					JSONArray gmTypeArray = subSettingObj.getJSONArray("gmTypes");
					if (null != gmTypeArray) {
						types = new int[gmTypeArray.length()];
						for (int i = 0; i < gmTypeArray.length(); i++) {
							types[i] = gmTypeArray.getInt(i);
						}
						chatSetting.setBanAuthority(types);
					}
				}
			}
			// 删除聊天
			if (object.has("deleteOldChatData")) {
				JSONObject subSettingObj = object.getJSONObject("deleteOldChatData");

				// Missing values fall back to 0, the same as when the section is absent.
				int triggerCount = subSettingObj.optInt("triggerCount", 0);
				int maxCount = subSettingObj.optInt("keepCount", 0);
				chatSetting.setDeleteOldChatDataTeleteOldChatDataTriggerCount(triggerCount);
				chatSetting.setDeleteOldChatDataKeepCount(maxCount);
			}
			if(object.has("topNotice")) {
				JSONObject subSettingObj = object.getJSONObject("topNotice");

				// Both keys are required, and the switch is set only after both reads succeed, so
				// a missing one leaves the notice off and ends the parse.
				String dialog = subSettingObj.getString("dialog");
				String faq = subSettingObj.getString("faq");

				chatSetting.setTopNoticeSwitch(true);
				chatSetting.setTopNoticeDialog(dialog);
				chatSetting.setTopNoticeFaq(faq);
			}
		} catch (Exception e) {
			// Logs every exception and does not rethrow, so callers can't tell a partial parse
			// from a full one.
			SDKLog.e(TAG, "parse error",e);
		}
		return chatSetting;
	}
}
