/*
 * Shows a screen of push notification switches, one per category, for the selected school, plus a
 * system-level switch and an Enable All switch. On view creation it reads whether the system
 * allows the app's notifications, subscribes to process foreground events and fetches the category
 * list from the server. CallListener filters that list and hands it to PushSettingsAdapter, which
 * gives each row a SettingSwitchListener. A row toggle or an Enable All change sends the full
 * category list through sendSegmentedPushData, and the reply decides whether notificationDataArray
 * keeps the new states or is shown as before. All listeners share notificationDataArray, switches
 * and notificationStatus, and rows are rebuilt by creating a new adapter.
 */
package com.peldano.fragment.drawerfragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.util.PushNotificationsToolbox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushNotificationSettings extends DrawerListenerFragment implements LifecycleObserver {
  //Setting up data structures
  private List<NotificationDataReceiveModel> notificationDataArray = new ArrayList<>();
  /**
   * Assigned only in CallListener after a successful fetch, so code that runs earlier must not
   * touch it.
   */
  private ListView pushSettingsList;
  private PushSettingsAdapter pushSettingsAdapter;
  private RelativeLayout layout;
  private Switch generalSwitch, enableAllSwitch;
  /**
   * Switches of the rows inflated by the current adapter; it is emptied before each new adapter so
   * Enable All only reaches rows that are on screen.
   */
  private List<Switch> switches = new ArrayList<>();
  /**
   * Cached result of getNotificationStatus; while false, every row switch and Enable All is forced
   * off and made unclickable.
   */
  private boolean notificationStatus = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.layout_push_notification_settings, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    layout = view.findViewById(R.id.switch_container);
    Button notification_button = (Button) view.findViewById(R.id.notification_settings_btn);
    notification_button.setOnClickListener(new SettingBtnListener());

    // The system flag is read before any switch is set up, because it decides whether Enable All
    // gets a listener at all.
    notificationStatus = getNotificationStatus();
    generalSwitch = view.findViewById(R.id.general_switch);
    generalSwitch.setChecked(notificationStatus);
    enableAllSwitch = view.findViewById(R.id.enable_All_switch);

    Button backBtn = view.findViewById(R.id.backToMainBtn);
    backBtn.setOnClickListener(new backBtnHandler());

    if (!notificationStatus) {
      enableAllSwitch.setChecked(false);
      enableAllSwitch.setClickable(false);
    } else {
      enableAllSwitch.setOnCheckedChangeListener(new EnableAllListener());
    }

    // Registering with the process-wide lifecycle also delivers ON_START at once if the app is
    // already started, so onMoveToForeground runs here as well as on each later return to the
    // foreground.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    //Check server for current settings for each category and display
    final String push_uid = PushNotificationsToolbox.getStoredRegistrationId(getActivity());
    // Asks the server for this device's current settings using the stored push registration id;
    // the reply is handled by CallListener on the view just created.
    Call<List<NotificationDataReceiveModel>> getCall = RecdApplication.getRestAPIService().getSegmentedPushData(push_uid);
    getCall.enqueue(new CallListener(view));
  }

  /*
  **Called when the app moves to the foreground
  * Rereads the notification status and updates enable all and the list
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onMoveToForeground() {
    Log.d("ActivityLifeCycle", "App moved to foreground.");
    // Re-read because the user may have changed the system setting in the screen opened by
    // SettingBtnListener.
    notificationStatus = getNotificationStatus();
    if (!notificationStatus) {
      enableAllSwitch.setChecked(false);
      enableAllSwitch.setClickable(false);
      // The size check keeps resetAdaptor from using pushSettingsList before CallListener has
      // created it, as happens on the immediate ON_START at registration.
      if (notificationDataArray.size() > 0) resetAdaptor();
    } else {
      enableAllSwitch.setClickable(true);
      enableAllSwitch.setOnCheckedChangeListener(new EnableAllListener());
      if (notificationDataArray.size() > 0) resetAdaptor();
    }
    generalSwitch.setChecked(notificationStatus);
  }
  /**
   * A new adapter is needed to show a new state, because each adapter keeps the list object it was
   * given and later reassignments of notificationDataArray do not reach it.
   */
  private void resetAdaptor() {
    pushSettingsAdapter = new PushSettingsAdapter(getActivity(), notificationDataArray);
    pushSettingsList.setAdapter(pushSettingsAdapter);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onMoveToBackground() {
    Log.d("ActivityLifeCycle", "App moved to background.");
  }

  @Override
  public void onDestroyView() {
    // Removed here so the process lifecycle stops calling into this fragment once its views are
    // gone.
    ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    super.onDestroyView();
  }

  /*
  **Click listeners for settings and enable all switches
   */
  private class SettingBtnListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      final FragmentActivity context = getActivity();
      Intent intent = new Intent();
      // Opens the system notification settings for this app; the package is supplied under both
      // the app_package key and the android.provider extra key, together with the app's uid.
      intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
      intent.putExtra("app_package", context.getPackageName());
      intent.putExtra("app_uid", context.getApplicationInfo().uid);
      intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
      startActivity(intent);
    }
  }

  /**
   * Handles a single row toggle; mPosition is the adapter position, which is also the index into
   * notificationDataArray.
   */
  private class SettingSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private int mPosition;
    SettingSwitchListener(int position) {
      mPosition = position;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean newState) {
      //Build the new settings and data model before sending to server
      final List<PushNotificationDataSendModel> updated_settings = updateNotificationData(newState, mPosition);
      final List<NotificationDataReceiveModel> updateModels = updateDataModelSingleSetting(updated_settings, newState, mPosition);
      final String push_uid = PushNotificationsToolbox.getStoredRegistrationId(getActivity());
      notificationDataArray = updateModels; //A change made before the server answers builds on this one

      Call<ResponseBody> sendBack = RecdApplication.getRestAPIService().sendSegmentedPushData(push_uid, updated_settings);
      sendBack.enqueue(new retrofit2.Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
          if (response.code() == 200) {
            // On success the server message is read but not shown; checkEnableAll then turns
            // Enable All on if this toggle made every category accepted, or off if it did not.
            extractMessage(response.body());
            checkEnableAll();
          }
          else {
            final String errorMsg = extractMessage(response.errorBody());
            displayMessage(errorMsg, "Unable to Save Data");
            // notificationDataArray already holds the new state, so the undo flips the same
            // position back to !newState.
            undoSetting(newState);
          }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
          displayMessage("Save notification call failed.", "Alert");
          undoSetting(newState);
        }
      });
    }

    //The server did not take the change: set the setting back in the model and the list
    private void undoSetting(boolean newState) {
      notificationDataArray = updateDataModelSingleSetting(updateNotificationData(!newState, mPosition), !newState, mPosition);
      // Emptied before the new adapter inflates rows, so it holds only the rebuilt switches.
      switches = new ArrayList<>();
      resetAdaptor();
      checkEnableAll();
    }

    /**
     * Builds the model list for the UI from the send list, copying name, code, opt status and
     * school id from notificationDataArray at the same index and putting newState only at
     * position; sendArray supplies just the length and order.
     */
    private List<NotificationDataReceiveModel> updateDataModelSingleSetting(List<PushNotificationDataSendModel> sendArray, boolean newState, int position) {
      List<NotificationDataReceiveModel> returnArray = new ArrayList<>();
      Iterator iterator = sendArray.iterator();
      int count = 0;
      while (iterator.hasNext()) {
        PushNotificationDataSendModel item = (PushNotificationDataSendModel) iterator.next();
        if (count == position) {
          returnArray.add(new NotificationDataReceiveModel(
              notificationDataArray.get(count).getNotificationName(),
              notificationDataArray.get(count).getCategoryCode(),
              newState,
              notificationDataArray.get(count).getOptStatus(),
               notificationDataArray.get(count).getSchoolId()));
        } else {
          returnArray.add(new NotificationDataReceiveModel(
              notificationDataArray.get(count).getNotificationName(),
              notificationDataArray.get(count).getCategoryCode(),
              notificationDataArray.get(count).getAcceptNotificationStatus(),
              notificationDataArray.get(count).getOptStatus(),
                   notificationDataArray.get(count).getSchoolId()));
        }
        count++;
      }
      return returnArray;
    }

    /**
     * Builds the list the server expects, one entry per category in notificationDataArray order,
     * with newContent at setting_position and every other entry keeping its current accept status.
     */
    private List<PushNotificationDataSendModel> updateNotificationData(boolean newContent, int setting_position) {
      List<PushNotificationDataSendModel> settings = new ArrayList<>();
      int count = 0;
      Iterator iterator = notificationDataArray.iterator();

      while (iterator.hasNext()) {
        NotificationDataReceiveModel item = (NotificationDataReceiveModel) iterator.next();
        if (count == setting_position) {
          settings.add(new PushNotificationDataSendModel(item.getCategoryCode(), newContent));
        } else {
          settings.add(new PushNotificationDataSendModel(item.getCategoryCode(), item.getAcceptNotificationStatus()));
        }
        count++;
      }
      return settings;
    }
  }

  //Check to see if Enable All should be on or off
  private void checkEnableAll() {
    // Enable All shows on only when every category accepts; an empty list leaves status true.
    boolean status = true;
    Iterator iterator = notificationDataArray.iterator();
    while (iterator.hasNext()) {
      NotificationDataReceiveModel next = (NotificationDataReceiveModel) iterator.next();
      if (!next.getAcceptNotificationStatus()) status = false;
    }
    // The listener is removed first so this programmatic change does not trigger EnableAllListener
    // and send a server call; it is put back afterwards.
    enableAllSwitch.setOnCheckedChangeListener(null);
    enableAllSwitch.setChecked(status);
    // When the system has notifications off, Enable All stays unchecked whatever the categories
    // say.
    if (!notificationStatus) enableAllSwitch.setChecked(false);
    enableAllSwitch.setOnCheckedChangeListener(new EnableAllListener());
  }

  /*
  **Listener for changes to Enable All switch
  * Sets all settings to equal state of enable all
  * Calls server with data
   */
  private class EnableAllListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean newState) {
      // Each row listener is removed before checking the switch, otherwise every row would send
      // its own server call; the rows get listeners again when a new adapter inflates them.
      for (Switch item : switches) {
        item.setOnCheckedChangeListener(null);
        item.setChecked(newState);
      }
      //Build the new settings and data model before sending to server
      final List<PushNotificationDataSendModel> updated_settings = updateNotificationData(newState);
      // The new model is only applied in onResponse on status 200, so on error or failure
      // notificationDataArray still holds the states from before the change.
      final List<NotificationDataReceiveModel> updateModels = updateDataModel(updated_settings, newState);
      final String push_uid = PushNotificationsToolbox.getStoredRegistrationId(getActivity());

      Call<ResponseBody> sendBack = RecdApplication.getRestAPIService().sendSegmentedPushData(push_uid, updated_settings);
      sendBack.enqueue(new retrofit2.Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
          if (response.code() == 200) {
            notificationDataArray = updateModels; //Apply the update data model
            pushSettingsAdapter = null;
            switches = new ArrayList<>(); //Resetting our switches array
            // Rebuilding the adapter shows the applied model and gives each new row switch a
            // listener again.
            pushSettingsAdapter = new PushSettingsAdapter(getActivity(), notificationDataArray);
            pushSettingsList.setAdapter(pushSettingsAdapter);
          }
          else {
            final String errorMsg = extractMessage(response.errorBody());
            displayMessage(errorMsg, "Unable to Save Data"); //Display a popup alert with the error message
            pushSettingsAdapter = null;
            switches = new ArrayList<>(); //Resetting our switches array
            // This rebuild shows the old model again, undoing the switch changes made above, and
            // checkEnableAll resets Enable All to match it.
            pushSettingsAdapter = new PushSettingsAdapter(getActivity(), notificationDataArray);
            pushSettingsList.setAdapter(pushSettingsAdapter);
            checkEnableAll();
          }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
          displayMessage("Save notification call failed.", "Alert");
          switches = new ArrayList<>(); //The switches show the model again, with their listeners
          resetAdaptor();
          checkEnableAll();
        }
      });
    }

    /**
     * Sends newContent for every category, keeping the order of notificationDataArray.
     */
    private List<PushNotificationDataSendModel> updateNotificationData(boolean newContent) {
      List<PushNotificationDataSendModel> settings = new ArrayList<>();
      Iterator iterator = notificationDataArray.iterator();
      while (iterator.hasNext()) {
        NotificationDataReceiveModel item = (NotificationDataReceiveModel) iterator.next();
          settings.add(new PushNotificationDataSendModel(item.getCategoryCode(), newContent));
      }
      return settings;
    }

    /*
    * Builds a copy of the notification data model with every setting in the enable all state,
    * applied after the server call so later comparisons work properly.
    */
    private List<NotificationDataReceiveModel> updateDataModel(List<PushNotificationDataSendModel> sendArray, boolean newState) {
      List<NotificationDataReceiveModel> returnArray = new ArrayList<>();
      Iterator iterator = sendArray.iterator();
      int count = 0;
      while (iterator.hasNext()) {
        PushNotificationDataSendModel item = (PushNotificationDataSendModel) iterator.next();
        returnArray.add(new NotificationDataReceiveModel(
            notificationDataArray.get(count).getNotificationName(),
            notificationDataArray.get(count).getCategoryCode(),
            newState,
            notificationDataArray.get(count).getOptStatus(),
                   notificationDataArray.get(count).getSchoolId()));
        count++;
      }
      return returnArray;
    }
  }

  /*
  *Custom adapter to show list of settings and their switches
   */
  private class PushSettingsAdapter extends ArrayAdapter<NotificationDataReceiveModel> {
    /**
     * Same list object that notificationDataArray pointed to when this adapter was built.
     */
    private final Context context;
    private final List<NotificationDataReceiveModel> values;
    private final LayoutInflater thisInflater;

    PushSettingsAdapter(Context context, List<NotificationDataReceiveModel> objects) {
      // Row views come from push_setting_list_item in getView, so the layout id given to super is
      // not used to inflate rows.
      super(context, R.layout.layout_push_notification_settings, objects);
      thisInflater = LayoutInflater.from(context);
      this.context = context;
      this.values = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Rows are bound only when first inflated; a view passed back in for reuse is returned
      // unchanged, without a new name, state or listener.
      if (convertView == null) {
        convertView = thisInflater.inflate(R.layout.push_setting_list_item, parent, false);
        TextView settingName = (TextView) convertView.findViewById(R.id.setting_name);
        Switch item_switch = (Switch) convertView.findViewById(R.id.item_switch);
        // Records the switch so EnableAllListener can set it later.
        switches.add(item_switch);
        NotificationDataReceiveModel item = getItem(position);
        settingName.setText(item.getNotificationName());
        boolean settingStatus = item.getAcceptNotificationStatus();
        // With system notifications off, the row shows unchecked and gets no listener, so it
        // cannot send changes.
        if (!notificationStatus) {
          item_switch.setChecked(false); //disable switches if general is off
          item_switch.setClickable(false);
        } else {
          item_switch.setChecked(settingStatus);
          item_switch.setOnCheckedChangeListener(new SettingSwitchListener(position));
        }
      }
      return convertView;
    }
  }

  /*
  ** CallListener handles response from server for push notification settings
   * Filters the settings and sets up the list and enable all switch
   */
  private class CallListener implements Callback<List<NotificationDataReceiveModel>> {
    private View mView; //view from onViewCreated, used to find the list

    public CallListener(View view) {
      mView = view;
    }

    @Override
    public void onResponse(Call<List<NotificationDataReceiveModel>> call,
                           Response<List<NotificationDataReceiveModel>> response) {
      Boolean success = response.isSuccessful();
      if (success) {
        // isSuccessful covers every 2xx code; the body list becomes the shared model and is
        // filtered in place next.
        notificationDataArray = response.body();
        removeGeneralCategory(); //Remove general category from settings shown in app
        pushSettingsList = (ListView) mView.findViewById(R.id.push_list);
        pushSettingsAdapter = new PushSettingsAdapter(getActivity(), notificationDataArray);
        pushSettingsList.setAdapter(pushSettingsAdapter);
        // Called after filtering, so the height is based only on the categories that are shown.
        setListViewHeight();
        // Sets Enable All from the fetched states and attaches its listener without firing it.
        checkEnableAll();
      } else {
        Toast.makeText(getActivity(), "Unable to load notification settings.", Toast.LENGTH_SHORT).show();
      }
    }

    private void removeGeneralCategory() {
      //Removes the general category (code "0") and settings of other schools than the selected one.

      String selected_school_id = RecdApplication.getConfiguration().getSelectedSchool().school_id;

      // Going from the end means removing index i never shifts the items still to be checked.
      for (int i = notificationDataArray.size() - 1; i >= 0; i--) { //Iterate in reverse order

        // The school check is skipped for code "0" entries, since they are already removed.
        if (notificationDataArray.get(i).getCategoryCode().equals("0")) {
          notificationDataArray.remove(i);
        }
        else if (!notificationDataArray.get(i).getSchoolId().equals(selected_school_id)) {
          notificationDataArray.remove(i);
        }
      }
    }

    /*
    * Set the listview height manually, 70dp per setting.
     */
    private void setListViewHeight() {
      // Converts dp to pixels. Example: 3 settings at density 2.0 gives 70 * 3 = 210 dp, then 210
      // * 2.0 + 0.5 = 420.5, which truncates to 420 px; the 0.5 makes the cast round to nearest.
      final float scale = getContext().getResources().getDisplayMetrics().density;
      float unit_height = 70;
      float my_height = unit_height * notificationDataArray.size();
      int pixel_height = (int)((my_height * scale) + 0.5f);
      pushSettingsList.getLayoutParams().height = pixel_height;
      pushSettingsList.requestLayout();
    }

    @Override
    public void onFailure(Call<List<NotificationDataReceiveModel>> call, Throwable t) {
      Toast.makeText(getActivity(), "Unable to load notification settings.", Toast.LENGTH_SHORT).show();
    }
  }

  /*
  **Utilities for receiving and displaying messages from the server when change to settings occurs
   */
  private String extractMessage(ResponseBody response) {
    // Stays null when the body cannot be read or is not JSON with a string under "value", so
    // callers may pass null to displayMessage.
    String messageContent = null;
    try {
      // string() reads the whole body, which can only be read once.
      final String message = response.string();
      JSONObject jsonObject = new JSONObject(message);
      messageContent = jsonObject.getString("value");

    } catch (IOException | JSONException e) {
      e.printStackTrace();
    }
    return messageContent;
  }

  private void displayMessage(String message, String title) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setCancelable(true);
    builder.setTitle(title);
    builder.setMessage(message);
    // The empty click handler is enough, because a dialog button dismisses the dialog by default.
    builder.setPositiveButton("OK",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        });

    AlertDialog dialog = builder.create();
    dialog.show();
    // getButton is only used after show(), since the dialog's buttons exist only once it has been
    // shown; the OK button is then stretched to the full width.
    Button dialogButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    LinearLayout.LayoutParams dialogButtonLP = (LinearLayout.LayoutParams) dialogButton.getLayoutParams();
    dialogButtonLP.width = LinearLayout.LayoutParams.MATCH_PARENT;
    dialogButton.setLayoutParams(dialogButtonLP);
    return;
  }

  /*
  **Whether notifications are enabled for the app in the system settings
   */
  private boolean getNotificationStatus() {
    // requireActivity throws if the fragment is not attached, so this must only run while it is,
    // as in onViewCreated and onMoveToForeground.
    NotificationManagerCompat manager = NotificationManagerCompat.from(requireActivity());
    if (manager.areNotificationsEnabled())
      return true;
    else
      return false;
  }
}
