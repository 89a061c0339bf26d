package com.dramedor.mobimpmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dramedor.mobimpmessaging.fragment.SendMsgFragment;
import com.dramedor.mobimpmessaging.tool.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    private LandingActivity landing;
    private Fragment send;

    @Before
    public void open() throws Exception {
        StandIn.login();
        landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        send = landing.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void saveRecording(String name, String path, long length) {
        ContentValues row = new ContentValues();
        row.put(DBHelper.COLUMN_NAME, name);
        row.put(DBHelper.COLUMN_FILE_PATH, path);
        row.put(DBHelper.COLUMN_LENGTH, length);
        row.put(DBHelper.COLUMN_TIME_ADDED, 1700000000000L);
        new DBHelper(landing).getWritableDatabase().insert(DBHelper.TABLE_NAME, null, row);
    }

    @Test
    public void pickedRecordingGoesToFileField() throws Exception {
        saveRecording("hello", "/sdcard/hello.mp3", 125000);
        saveRecording("bye", "/sdcard/bye.mp3", 5000);
        landing.findViewById(R.id.iv_file).performClick();
        StandIn.waitFor(() -> send.getChildFragmentManager().findFragmentByTag("SELECT FILE") != null);
        DialogFragment dialog = (DialogFragment) send.getChildFragmentManager().findFragmentByTag("SELECT FILE");
        RecyclerView list = dialog.getDialog().findViewById(R.id.recycleView_fileList);
        StandIn.waitFor(() -> list.getChildCount() == 2);
        TextView length = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_file_length_text);
        assertEquals("02:05", length.getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("/sdcard/bye.mp3", ((TextView) landing.findViewById(R.id.txt_file)).getText().toString());
    }
}
