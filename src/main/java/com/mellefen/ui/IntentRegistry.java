/*
 * Builds Intents for the app's screens and stores them in the public intents table, keyed by a
 * screen name. cacheIntent maps each known string key to a new Intent aimed at the matching
 * activity class through the Application context, and stores it under that same key, replacing any
 * earlier entry. Unknown names add nothing, and a null name throws from equals. gpset_form is the
 * one entry that holds a system action instead of an app class.
 */
package com.mellefen.ui;

import android.app.Application;
import android.content.Intent;

import java.util.Hashtable;

public final class IntentRegistry
{
  /**
   * Keyed by exactly the strings cacheIntent accepts; Hashtable synchronizes each call.
   */
  public Hashtable intents;
  /**
   * Serves as the Context for every class-targeted Intent built here.
   */
  private Application application;

  public IntentRegistry(Application application)
  {
    this.application = application;
    this.intents = new Hashtable();
  }

  /**
   * Compares name with each key in a fixed order and stops at the first match. Matching is
   * case-sensitive and the key styles are mixed, so TALK_USER_FORM and CONTACT_MENU_FORM must be
   * passed in upper case and the rest in lower case.
   */
  public final void cacheIntent(String name)
  {
    if (name.equals("splash"))
    {
      // Every call creates a new Intent, so after caching a key again the table holds an Intent
      // without extras or flags set on the previous one.
      this.intents.put("splash", new Intent(this.application, SplashActivity.class));
    }
    else if (name.equals("login"))
    {
      this.intents.put("login", new Intent(this.application, LoginActivity.class));
    }
    else if (name.equals("talk"))
    {
      this.intents.put("talk", new Intent(this.application, TalkActivity.class));
    }
    else if (name.equals("instruction_form"))
    {
      this.intents.put("instruction_form", new Intent(this.application, UseInstructionActivity.class));
    }
    else if (name.equals("register_form"))
    {
      this.intents.put("register_form", new Intent(this.application, RegisterActivity.class));
    }
    else if (name.equals("register_info_form"))
    {
      this.intents.put("register_info_form", new Intent(this.application, RegisterInfoActivity.class));
    }
    else if (name.equals("group_list"))
    {
      this.intents.put("group_list", new Intent(this.application, GroupListActivity.class));
    }
    else if (name.equals("add_grpman"))
    {
      this.intents.put("add_grpman", new Intent(this.application, AddGroupManActivity.class));
    }
    else if (name.equals("grpman_list"))
    {
      this.intents.put("grpman_list", new Intent(this.application, GroupManListActivity.class));
    }
    else if (name.equals("grpman_menu"))
    {
      this.intents.put("grpman_menu", new Intent(this.application, GroupManMenuActivity.class));
    }
    else if (name.equals("linkman_list"))
    {
      this.intents.put("linkman_list", new Intent(this.application, LinkmanListActivity.class));
    }
    else if (name.equals("linkman_menu"))
    {
      this.intents.put("linkman_menu", new Intent(this.application, LinkmanMenuActivity.class));
    }
    else if (name.equals("talk_session"))
    {
      this.intents.put("talk_session", new Intent(this.application, TalkSessionActivity.class));
    }
    else if (name.equals("talklog_list"))
    {
      this.intents.put("talklog_list", new Intent(this.application, TalkLogListActivity.class));
    }
    else if (name.equals("talklog_info"))
    {
      this.intents.put("talklog_info", new Intent(this.application, TalkLogInfoActivity.class));
    }
    else if (name.equals("setting"))
    {
      this.intents.put("setting", new Intent(this.application, SettingActivity.class));
    }
    else if (name.equals("contact_list"))
    {
      this.intents.put("contact_list", new Intent(this.application, ContactListActivity.class));
    }
    else if (name.equals("contact_menu"))
    {
      this.intents.put("contact_menu", new Intent(this.application, ContactMenuActivity.class));
    }
    else if (name.equals("send_sms"))
    {
      this.intents.put("send_sms", new Intent(this.application, SendSmsActivity.class));
    }
    else if (name.equals("set_user_info"))
    {
      this.intents.put("set_user_info", new Intent(this.application, SetpinfoActivity.class));
    }
    else if (name.equals("set_password"))
    {
      this.intents.put("set_password", new Intent(this.application, SetPasswordActivity.class));
    }
    else if (name.equals("set_wakeup"))
    {
      this.intents.put("set_wakeup", new Intent(this.application, SetWakeupActivity.class));
    }
    else if (name.equals("set_session"))
    {
      this.intents.put("set_session", new Intent(this.application, SetSessionActivity.class));
    }
    else if (name.equals("download_form"))
    {
      this.intents.put("download_form", new Intent(this.application, downloadmyptt.class));
    }
    else if (name.equals("file_send"))
    {
      this.intents.put("file_send", new Intent(this.application, FileSendActivity.class));
    }
    else if (name.equals("public final static String"))
    {
      // The key is the literal text "public final static String"; callers must pass exactly that
      // text to cache the FileTransportManageActivity Intent.
      this.intents.put("public final static String", new Intent(this.application, FileTransportManageActivity.class));
    }
    else if (name.equals("group_talk_choose_form"))
    {
      this.intents.put("group_talk_choose_form", new Intent(this.application, GroupTalkActivity.class));
    }
    else if (name.equals("TALK_USER_FORM"))
    {
      this.intents.put("TALK_USER_FORM", new Intent(this.application, SessionMemberActivity.class));
    }
    else if (name.equals("contact_group_list"))
    {
      this.intents.put("contact_group_list", new Intent(this.application, ContactGroupListActivity.class));
    }
    else if (name.equals("multiuser_session_activity"))
    {
      this.intents.put("multiuser_session_activity", new Intent(this.application, MultiuserSessionActivity.class));
    }
    else if (name.equals("group_new_activity"))
    {
      this.intents.put("group_new_activity", new Intent(this.application, GroupNewActivity.class));
    }
    else if (name.equals("CONTACT_MENU_FORM"))
    {
      this.intents.put("CONTACT_MENU_FORM", new Intent(this.application, ContactItemMenuActivity.class));
    }
    else if (name.equals("add_newcontactses_form"))
    {
      this.intents.put("add_newcontactses_form", new Intent(this.application, ContactNewSesActivity.class));
    }
    else if (name.equals("maninfomenu_form"))
    {
      this.intents.put("maninfomenu_form", new Intent(this.application, ManInfoMenuActivity.class));
    }
    else if (name.equals("gpset_form"))
    {
      // Unlike the other entries, this Intent names the platform's location settings action
      // instead of an app class, so no Context is needed.
      this.intents.put("gpset_form", new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }
    else if (name.equals("add_newlinkman_form"))
    {
      // add_newlinkman_form targets LinkManForMul, the activity served by LinkManForMulHandler.
      this.intents.put("add_newlinkman_form", new Intent(this.application, LinkManForMul.class));
    }
    else if (name.equals("find_password_form"))
    {
      this.intents.put("find_password_form", new Intent(this.application, FindPassWordActivity.class));
    }
    else if (name.equals("muti_main_form"))
    {
      this.intents.put("muti_main_form", new Intent(this.application, MutiMainActivity.class));
    }
    else if (name.equals("show_content_form"))
    {
      this.intents.put("show_content_form", new Intent(this.application, ShowMutiContentActivity.class));
    }
    else if (name.equals("large_photo_form"))
    {
      this.intents.put("large_photo_form", new Intent(this.application, LargePicActivity.class));
    }
    else if (name.equals("open_camera_form"))
    {
      this.intents.put("open_camera_form", new Intent(this.application, TakePhotoActivity.class));
    }
    else if (name.equals("help_form"))
    {
      // help_form is the last key tested; any name not matched above leaves the table unchanged.
      this.intents.put("help_form", new Intent(this.application, HelpActivity.class));
    }
  }
}
