/*
 * Robolectric test of the file picker that adds a collection. setUp registers two removable,
 * mounted volumes backed by temporary folders, fills them with small files, points the upload
 * preference at a stub server and starts the activity. Helpers read the list adapter's rows back
 * as names, and click() advances main-looper time before each tap. One test walks cards and
 * folders; the other checks the size limit, then picks an audio file and follows it to a stored
 * collection row whose remote URL serves the uploaded bytes.
 */
package com.valmezo.netphone.ui.activity.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphoneip.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GalnefenAddCollectionActivityTest {

	/**
	 * Each test gets fresh folders, so files written by one test never show up in another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File card0, card1;
	private StubServer server;
	private GalnefenAddCollectionActivity activity;

	@Before
	public void setUp() throws Exception {
		// two mounted cards, as the storage service reports them
		card0 = tmp.newFolder("sdcard0");
		card1 = tmp.newFolder("sdcard1");
		Context context = RuntimeEnvironment.getApplication();
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		for (File card : new File[] { card0, card1 }) {
			shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(card.getName(), card, card.getName(),
					Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
			// The shadow environment is told that each card is mounted, in addition to the storage
			// manager's volume list.
			ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
		}
		new File(card0, "Music").mkdir();
		// The sizes serve the assertions: 3 bytes to check the uploaded length, and 1536 bytes to
		// show as 1.5K.
		write(new File(card0, "Music/song.mp3"), 3);
		write(new File(card0, "note.txt"), 1536);
		write(new File(card1, "photo.jpg"), 10);
		server = new StubServer(0);
		NetPhoneApplication.getPreference().setKeyValue(PrefType.KEY_FILE_UPLOAD_URL, server.url() + "/upload");
		// This login number is what the stored collection row carries as operatorNube.
		NetPhoneApplication.getPreference().setKeyValue(PrefType.LOGIN_NUBENUMBER, "60000001");
		// The activity is built only after the files and preferences exist, since its first
		// listing is read when it starts.
		activity = Robolectric.buildActivity(GalnefenAddCollectionActivity.class,
				new Intent(context, GalnefenAddCollectionActivity.class)).setup().get();
	}

	@After
	public void tearDown() {
		// Stops the stub server started in setUp, so it does not outlive the test.
		server.stop();
	}

	private static void write(File f, int size) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.file_listview);
	}

	private View row(int i) {
		// Builds a fresh row view from the adapter, so callers read what the adapter binds now
		// rather than a view kept by the list.
		return list().getAdapter().getView(i, null, list());
	}

	private List<String> names() {
		ListAdapter adapter = list().getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((TextView) row(i).findViewById(R.id.collection_name_txt)).getText().toString());
		}
		return names;
	}

	/** a user's tap, a second after the last one */
	private void click(View v) {
		// Runs all posted work and moves the clock a second forward before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.performClick();
	}

	private Cursor collections() {
		return activity.getContentResolver().query(ProviderConstant.NETPHONE_COLLECT_URI, null, null, null, null);
	}

	@Test
	public void browseCardsAndFolders() {
		// The two tabs are labelled internal storage card and external storage card.
		assertEquals("内置存储卡", ((TextView) activity.findViewById(R.id.dev_text)).getText().toString());
		assertEquals("外置存储卡", ((TextView) activity.findViewById(R.id.sd_text)).getText().toString());
		// Card0's root opens first, with the folder listed before the file.
		assertEquals(List.of("Music", "note.txt"), names());
		View note = row(1);
		// 1536 bytes / 1024 = 1.5, shown as "1.5K"; a folder row hides its size field instead.
		assertEquals("1.5K", ((TextView) note.findViewById(R.id.collection_msg_txt)).getText().toString());
		assertFalse(((TextView) note.findViewById(R.id.collection_time_txt)).getText().toString().isEmpty());
		assertEquals(View.GONE, row(0).findViewById(R.id.collection_msg_txt).getVisibility());

		click(row(0));
		// Inside a folder, the first row is the "previous page" entry that leads back up.
		assertEquals(List.of("上一页", "song.mp3"), names());
		click(row(0));
		assertEquals(List.of("Music", "note.txt"), names());

		// Tapping the external-card tab selects it and lists card1's root.
		click(activity.findViewById(R.id.sd_text));
		assertTrue(activity.findViewById(R.id.sd_text).isSelected());
		assertEquals(List.of("photo.jpg"), names());
	}

	@Test
	public void pickFileUploadsAndStoresIt_bigFileRefused() throws Exception {
		// setLength makes a 31 MiB file without writing data, just over the 30M limit that the
		// toast names.
		RandomAccessFile big = new RandomAccessFile(new File(card0, "big.mp4"), "rw");
		big.setLength(31L * 1024 * 1024);
		big.close();
		// Opening Music and going back up relists the root, which brings in big.mp4, added after
		// the first listing.
		click(row(0));	// Music
		click(row(0));	// back up
		assertEquals(List.of("Music", "big.mp4", "note.txt"), names());
		click(row(1));
		// The refusal toast says uploads may not exceed 30M, and the picker stays open.
		assertEquals("上传文件大小不能超过30M", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// still in the card's root: a folder opens under it
		click(row(0));
		assertEquals(List.of("上一页", "song.mp3"), names());

		// song.mp3 is accepted: the picker closes while the upload and the insert go on.
		click(row(1));
		assertTrue(activity.isFinishing());
		Cursor c = collections();
		// Polls the collection provider up to 100 times, 50 ms apart, until the row appears.
		for (int i = 0; i < 100 && c.getCount() == 0; i++) {
			c.close();
			Thread.sleep(50);
			c = collections();
		}
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("60000001", c.getString(c.getColumnIndex("operatorNube")));
		// The .mp3 is stored with the audio file type.
		assertEquals(CollectionFileManager.FILE_TYPE_AUDIO, c.getInt(c.getColumnIndex("type")));
		JSONObject body = new JSONObject(c.getString(c.getColumnIndex("body")));
		c.close();
		assertEquals("song.mp3", body.getString("fileName"));
		// The remote URL points at the stub server, which returns the 3 uploaded bytes.
		InputStream in = new URL(body.getString("remoteUrl")).openStream();
		assertEquals(3, in.readAllBytes().length);
		in.close();
	}
}
