/*
 * Exercises ManageFileActivity's two pages: the TV's storage (page 0, served from tv1's temp
 * folder and shown under /mnt) and the phone's external storage (page 1). It drives them through
 * taps, long presses, the back key, input dialogs and the "more" popup. The @Before writes a known
 * tree on each side. Each test then connects to tv1 from MainActivity, opens the file tab, and
 * checks both what the grids list and what lies on disk. Every action idles the looper briefly so
 * the UI work it posts runs before the next step, and asynchronous listings are awaited with
 * waitFor.
 */
package com.selnolix.tvbutlerforphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selnolix.host.Start;
import com.selnolix.tvbutlerforphone.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** J12-J20: the file manager on the TV (page 0) and on the phone (page 1). */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest extends HostTest {
	/**
	 * The two roots: tv is the sda1 folder inside tv1's temp folder, and phone is the emulated
	 * external storage.
	 */
	private File tv, phone;
	private ManageFileActivity files;

	@Before
	public void folders() throws Exception {
		// mCurrentPage is static, so a page left selected by one test would carry into the next.
		// Resetting it makes every test start on the TV page.
		ManageFileActivity.mCurrentPage = 0;
		// This is the folder HostTest gave tv1, so anything written here shows on the TV as
		// /mnt/sda1.
		tv = new File(tmp.getRoot(), "tv1/sda1");
		write(new File(tv, "a.txt"), "tv file a");
		write(new File(tv, "docs/b.txt"), "tv file b");
		// An empty folder, used as a paste target and as a folder copied with nothing inside.
		new File(tv, "empty").mkdir();
		phone = Environment.getExternalStorageDirectory();
		write(new File(phone, "p.txt"), "phone file p");
		write(new File(phone, "photos/q.jpg"), "phone file q");
		// dest is the phone-side paste target for copies and moves.
		new File(phone, "dest").mkdir();
	}

	/**
	 * Creates missing parents first, so a nested path such as docs/b.txt is written in one call.
	 * An existing file is overwritten.
	 */
	static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
	}

	/**
	 * Decodes with the platform default charset, the same one FileWriter uses in write, so round
	 * trips match.
	 */
	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/**
	 * Connects before opening the file tab, then waits for the TV root to list sda1, since that
	 * listing arrives asynchronously.
	 */
	private void open() throws Exception {
		MainActivity main = launch();
		connect("127.0.0.1");
		click(main, R.id.tab_file_text);
		files = (ManageFileActivity) Start.next(main);
		waitFor(() -> names(0).contains("sda1"));
	}

	private GridView grid(int page) {
		return files.findViewById(page == 0 ? R.id.tv_file_grid_show : R.id.phone_file_grid_show);
	}

	private List<String> names(int page) {
		List<String> names = new ArrayList<String>();
		GridView grid = grid(page);
		// The adapter is checked for null on each pass, so a grid that is not yet filled yields an
		// empty list instead of an exception.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.file_name)).getText().toString());
		return names;
	}

	private void tap(int page, String name) {
		GridView grid = grid(page);
		// indexOf gives -1 for a name not listed, so callers wait for the name to appear before
		// tapping it.
		int i = names(page).indexOf(name);
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		// The short idle runs what the click posts, such as loading a folder or toggling a
		// selection.
		Start.idle(java.time.Duration.ofMillis(10));
	}

	/** Opens a folder and waits for its list. */
	private void enter(int page, String name, String child) throws Exception {
		tap(page, name);
		// Waiting for a name that only the new folder holds shows that the new listing has
		// replaced the old one.
		waitFor(() -> names(page).contains(child));
	}

	private void select(int page, String... names) {
		GridView grid = grid(page);
		View first = grid.getAdapter().getView(0, null, grid);
		// Calling the long-click listener on row 0 switches the grid into selection mode. The
		// tests rely on the taps that follow to pick exactly the named entries.
		grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
		Start.idle(java.time.Duration.ofMillis(10));
		for (String name : names)
			tap(page, name);
	}

	private void back() {
		// Only ACTION_DOWN is dispatched, and that is enough for the screen to go up one folder,
		// or to finish when it is already at the root.
		files.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Start.idle(java.time.Duration.ofMillis(10));
	}

	private String path() {
		// path_info holds the current folder: /mnt paths on the TV page, absolute paths on the
		// phone page.
		return ((TextView) files.findViewById(R.id.path_info)).getText().toString();
	}

	private void phonePage() throws Exception {
		click(files, R.id.tab_phone);
		// photos exists only on the phone, so seeing it shows the phone grid has loaded.
		waitFor(() -> names(1).contains("photos"));
	}

	/** Waits until a paste on the phone has ended and its folder is listed again. */
	private void pasted() throws Exception {
		// The loading bar sits two parents above the phone grid. Its leaving the VISIBLE state
		// marks the end of the paste.
		View bar = ((View) grid(1).getParent().getParent()).findViewById(R.id.loadingBar);
		waitFor(() -> bar.getVisibility() != View.VISIBLE);
	}

	/** Types a name into the dialog that the activity opened, and confirms it. */
	private void dialog(int edit, String text, int button) throws Exception {
		// The dialog belongs to its own activity. That activity finishing after confirm shows the
		// input was accepted.
		Activity dialogActivity = Start.next(files);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = dialog.findViewById(edit);
		field.setText(text);
		dialog.findViewById(button).performClick();
		assertTrue(dialogActivity.isFinishing());
		Start.idle(java.time.Duration.ofMillis(10));
	}

	/** Taps an entry of the "more" menu that the screen has shown. */
	private void menu(int id) {
		// Found through the application's latest PopupWindow, so the more_file click must have
		// just shown the menu.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		Start.idle(java.time.Duration.ofMillis(10));
	}

	/**
	 * DataToActivity's adapter items are the folder names themselves, as strings.
	 */
	private static List<String> folders(Activity dataTo) {
		android.widget.ListView list = dataTo.findViewById(R.id.list_data);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add((String) list.getAdapter().getItem(i));
		return names;
	}

	private static void choose(Activity dataTo, String folder) {
		android.widget.ListView list = dataTo.findViewById(R.id.list_data);
		int i = folders(dataTo).indexOf(folder);
		// A null view is passed, so this relies on the list's listener using only the position.
		list.performItemClick(null, i, i);
		Start.idle(java.time.Duration.ofMillis(10));
	}

	/** Drags the view down from its top and lets go. */
	static void pull(View view) {
		drag(view);
		Start.idle(java.time.Duration.ofMillis(10));
	}

	/** The pull's touches alone, with nothing run after them on the UI thread. */
	static void drag(View view) {
		// A drag at x=100 from y=10 to y=200, 190 pixels down, with events 50 ms apart; the last
		// two share y=200 so the finger lifts where it stopped.
		int[] ys = { 10, 100, 200, 200 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0));
	}

	@Test
	public void browseTheTvAndGoBackUp() throws Exception {
		open();
		assertEquals("/mnt", path());
		enter(0, "sda1", "docs");
		assertEquals("/mnt/sda1", path());
		// Exactly these three entries, in this order.
		assertEquals(List.of("a.txt", "docs", "empty"), names(0));
		enter(0, "docs", "b.txt");
		back();
		waitFor(() -> names(0).contains("a.txt"));
		assertEquals("/mnt/sda1", path());
		write(new File(tv, "new.txt"), "x");
		// new.txt was written outside the app, so it appears only after the pull reloads the
		// folder.
		pull(files.findViewById(R.id.main_pull_refresh_view));
		waitFor(() -> names(0).contains("new.txt"));
		assertTrue(names(0).contains("new.txt"));
		back();
		waitFor(() -> names(0).contains("sda1"));
		// Back at /mnt finishes the activity instead of going up.
		back();
		assertTrue(files.isFinishing());
	}

	@Test
	public void browseThePhone() throws Exception {
		open();
		phonePage();
		assertEquals(phone.getAbsolutePath(), path());
		enter(1, "photos", "q.jpg");
		back();
		waitFor(() -> names(1).contains("p.txt"));
		back();
		assertTrue(files.isFinishing());
	}

	@Test
	public void deleteOnTheTvAndOnThePhone() throws Exception {
		write(new File(phone, "a.txt"), "an older and longer phone file a");
		open();
		enter(0, "sda1", "docs");
		select(0, "a.txt", "docs");
		click(files, R.id.delete_btn);
		waitFor(() -> !names(0).contains("docs"));
		// The success toast follows the delete.
		assertEquals("操作成功", toast());
		// Both selected entries are gone from sda1, and only the unselected empty folder remains.
		assertEquals(List.of("empty"), names(0));
		assertFalse(new File(tv, "docs").exists());
		phonePage();
		select(1, "photos");
		click(files, R.id.delete_btn);
		waitFor(() -> !names(1).contains("photos"));
		assertFalse(new File(phone, "photos").exists());
		assertTrue(new File(phone, "p.txt").exists());
	}

	@Test
	public void renameOnTheTvAndOnThePhoneButOneItemOnly() throws Exception {
		write(new File(phone, "a.txt"), "an older and longer phone file a");
		open();
		enter(0, "sda1", "docs");
		select(0, "a.txt", "docs");
		click(files, R.id.rename_btn);
		// More than one selected item is refused with a toast, and nothing is renamed.
		assertEquals("不能对多个文件或文件夹重命名", toast());
		select(0, "docs");
		click(files, R.id.rename_btn);
		dialog(R.id.rename_text, "papers", R.id.btn_confirm);
		waitFor(() -> names(0).contains("papers"));
		// The folder keeps its contents under the new name.
		assertTrue(new File(tv, "papers/b.txt").exists());
		phonePage();
		select(1, "p.txt");
		click(files, R.id.rename_btn);
		dialog(R.id.rename_text, "r.txt", R.id.btn_confirm);
		waitFor(() -> names(1).contains("r.txt"));
		// The phone rename keeps the file's content.
		assertEquals("phone file p", read(new File(phone, "r.txt")));
		// A name already taken keeps its file.
		select(1, "r.txt");
		click(files, R.id.rename_btn);
		// a.txt already exists on the phone, so this rename must leave both files as they were.
		dialog(R.id.rename_text, "a.txt", R.id.btn_confirm);
		assertEquals("an older and longer phone file a", read(new File(phone, "a.txt")));
		assertEquals("phone file p", read(new File(phone, "r.txt")));
	}

	@Test
	public void copyAndMoveWithinEachSide() throws Exception {
		open();
		enter(0, "sda1", "docs");
		select(0, "a.txt");
		click(files, R.id.copy_btn);
		// Entering empty after copying keeps the copy pending, so the paste lands there.
		enter(0, "empty", "");
		waitFor(() -> path().equals("/mnt/sda1/empty"));
		click(files, R.id.paste_y_btn);
		waitFor(() -> names(0).contains("a.txt"));
		assertEquals("tv file a", read(new File(tv, "empty/a.txt")));
		// A copy keeps its source.
		assertTrue(new File(tv, "a.txt").exists());
		back();
		waitFor(() -> names(0).contains("docs"));
		select(0, "docs");
		click(files, R.id.cut_btn);
		tap(0, "empty");
		waitFor(() -> path().equals("/mnt/sda1/empty"));
		click(files, R.id.paste_y_btn);
		waitFor(() -> names(0).contains("docs"));
		assertTrue(new File(tv, "empty/docs/b.txt").exists());
		// A cut removes the source folder once it is pasted.
		assertFalse(new File(tv, "docs").exists());

		phonePage();
		select(1, "photos");
		click(files, R.id.copy_btn);
		tap(1, "dest");
		waitFor(() -> path().endsWith("/dest"));
		click(files, R.id.paste_y_btn);
		waitFor(() -> names(1).contains("photos"));
		assertEquals("phone file q", read(new File(phone, "dest/photos/q.jpg")));
		// A folder copied on the phone keeps its original.
		assertTrue(new File(phone, "photos/q.jpg").exists());
		// Pasted into its own folder, a file stays whole, copied or moved; a folder is not copied
		// into itself.
		back();
		waitFor(() -> names(1).contains("p.txt"));
		// The same check runs for copy and then cut: pasting p.txt into its own folder must keep
		// its content.
		for (int button : new int[] { R.id.copy_btn, R.id.cut_btn }) {
			select(1, "p.txt");
			click(files, button);
			click(files, R.id.paste_y_btn);
			// No new name appears in these cases, so the wait is on the loading bar instead.
			pasted();
			assertEquals("phone file p", read(new File(phone, "p.txt")));
		}
		select(1, "photos");
		click(files, R.id.copy_btn);
		tap(1, "photos");
		waitFor(() -> path().endsWith("/photos"));
		click(files, R.id.paste_y_btn);
		pasted();
		// photos still holds only q.jpg, so no copy of the folder was made inside itself.
		assertEquals(java.util.Arrays.asList("q.jpg"), java.util.Arrays.asList(new File(phone, "photos").list()));
	}

	@Test
	public void phoneToTvCopiesAndMovesFilesAndFolders() throws Exception {
		open();
		enter(0, "sda1", "docs");
		// A deeper level with a non-ASCII name checks that nested folders and such names survive
		// the upload.
		write(new File(phone, "photos/live/歌单.txt"), "一首歌");
		phonePage();
		select(1, "p.txt", "photos");
		click(files, R.id.copy_btn);
		// Switching tabs keeps the pending copy. The paste goes to /mnt/sda1, the folder last
		// opened on the TV page.
		click(files, R.id.tab_tv);
		click(files, R.id.paste_y_btn);
		waitFor(() -> "操作成功".equals(toast()));
		assertEquals("phone file p", read(new File(tv, "p.txt")));
		assertEquals("phone file q", read(new File(tv, "photos/q.jpg")));
		assertEquals("一首歌", read(new File(tv, "photos/live/歌单.txt")));
		// A copy to the TV keeps the phone's file.
		assertTrue(new File(phone, "p.txt").exists());
		waitFor(() -> names(0).contains("photos"));

		tap(0, "empty");
		waitFor(() -> path().equals("/mnt/sda1/empty"));
		click(files, R.id.tab_phone);
		select(1, "p.txt", "photos");
		click(files, R.id.cut_btn);
		click(files, R.id.tab_tv);
		click(files, R.id.paste_y_btn);
		// The move is awaited until its last source, the photos folder, is deleted on the phone.
		waitFor(() -> !new File(phone, "photos").exists());
		assertEquals("phone file q", read(new File(tv, "empty/photos/q.jpg")));
		assertFalse(new File(phone, "p.txt").exists());
	}

	@Test
	public void tvToPhoneCopiesAndMovesAndAFailedDownloadLeavesNothingBehind() throws Exception {
		// An older phone a.txt, which the download must overwrite.
		write(new File(phone, "a.txt"), "an older and longer phone file a");
		open();
		enter(0, "sda1", "docs");
		select(0, "a.txt", "docs");
		click(files, R.id.copy_btn);
		phonePage();
		click(files, R.id.paste_y_btn);
		waitFor(() -> "下载完成".equals(toast()));
		// The older phone a.txt now holds the TV's content.
		assertEquals("tv file a", read(new File(phone, "a.txt")));
		assertEquals("tv file b", read(new File(phone, "docs/b.txt")));
		assertTrue(new File(tv, "a.txt").exists());

		// Opening dest makes it the phone folder for the next paste.
		tap(1, "dest");
		click(files, R.id.tab_tv);
		select(0, "docs");
		click(files, R.id.cut_btn);
		click(files, R.id.tab_phone);
		click(files, R.id.paste_y_btn);
		waitFor(() -> !new File(tv, "docs").exists());
		assertEquals("tv file b", read(new File(phone, "dest/docs/b.txt")));

		// A download that fails for want of space leaves nothing behind for the next one.
		click(files, R.id.tab_tv);
		waitFor(() -> !names(0).contains("docs"));
		select(0, "a.txt");
		click(files, R.id.copy_btn);
		click(files, R.id.tab_phone);
		// Registers the phone storage as one block with none free or available, so the download
		// cannot fit.
		ShadowStatFs.registerStats(phone, 1, 0, 0);
		click(files, R.id.paste_y_btn);
		waitFor(() -> toast().startsWith("下载失败"));
		assertEquals("下载失败,空间不足", toast());
		// Restores ample space. The next copy of empty then succeeds, and dest must hold no
		// leftover a.txt from the failed attempt.
		ShadowStatFs.registerStats(phone, 1000, 1000, 1000);
		click(files, R.id.tab_tv);
		select(0, "empty");
		click(files, R.id.copy_btn);
		click(files, R.id.tab_phone);
		click(files, R.id.paste_y_btn);
		waitFor(() -> "下载完成".equals(toast()));
		assertTrue(new File(phone, "dest/empty").isDirectory());
		assertFalse(new File(phone, "dest/a.txt").exists());

		// A file that cannot be written on the phone fails the download, and a move keeps it.
		new File(phone, "dest/a.txt/keep").mkdirs();
		click(files, R.id.tab_tv);
		select(0, "a.txt");
		click(files, R.id.cut_btn);
		click(files, R.id.tab_phone);
		click(files, R.id.paste_y_btn);
		waitFor(() -> toast().startsWith("下载失败"));
		assertEquals("下载失败,文件有误或权限不足", toast());
		// The failed move keeps its source on the TV.
		assertTrue(new File(tv, "a.txt").exists());
	}

	@Test
	public void createAFolderOnEachSideAndATvCommandThatFails() throws Exception {
		open();
		enter(0, "sda1", "docs");
		click(files, R.id.new_file_setting);
		// New-folder dialogs confirm with btn_create rather than btn_confirm.
		dialog(R.id.folder_text, "music", R.id.btn_create);
		waitFor(() -> names(0).contains("music"));
		assertEquals("操作成功", toast());
		assertTrue(new File(tv, "music").isDirectory());
		click(files, R.id.new_file_setting);
		// music already exists, so the TV's create command fails and the screen toasts the
		// failure.
		dialog(R.id.folder_text, "music", R.id.btn_create);
		waitFor(() -> "操作失败".equals(toast()));
		assertEquals("操作失败", toast());
		phonePage();
		click(files, R.id.new_file_setting);
		dialog(R.id.folder_text, "videos", R.id.btn_create);
		waitFor(() -> names(1).contains("videos"));
		assertTrue(new File(phone, "videos").isDirectory());
	}

	@Test
	public void moreMenuCopiesToTheOtherSideRefreshesAndGoesHome() throws Exception {
		open();
		enter(0, "sda1", "docs");
		select(0, "a.txt");
		click(files, R.id.more_file);
		// copy_layout sends the selection to the other side through DataToActivity, which here
		// lists phone folders to choose from.
		menu(R.id.copy_layout);
		Activity dataTo = Start.next(files);
		assertTrue(dataTo instanceof DataToActivity);
		choose(dataTo, "dest");
		click(dataTo, R.id.btn_confirm);
		waitFor(() -> "下载完成".equals(toast()));
		assertEquals("tv file a", read(new File(phone, "dest/a.txt")));

		click(files, R.id.tab_phone);
		back();
		waitFor(() -> names(1).contains("p.txt"));
		select(1, "p.txt");
		click(files, R.id.more_file);
		menu(R.id.move_layout);
		Activity toTv = Start.next(files);
		// For the TV side, the chooser loads one folder level at a time. Each step waits for its
		// list, and an empty list means the chosen folder has no subfolders.
		waitFor(() -> folders(toTv).contains("sda1"));
		choose(toTv, "sda1");
		waitFor(() -> folders(toTv).contains("empty"));
		choose(toTv, "empty");
		waitFor(() -> folders(toTv).isEmpty());
		click(toTv, R.id.btn_confirm);
		waitFor(() -> !new File(phone, "p.txt").exists());
		assertEquals("phone file p", read(new File(tv, "empty/p.txt")));
		// The move leaves mIsListModel false.
		assertFalse(app.mIsListModel);

		click(files, R.id.more_file);
		menu(R.id.refresh_layout);
		// Refresh restarts ManageFileActivity, and home returns to MainActivity.
		assertTrue(Start.next(files) instanceof ManageFileActivity);
		click(files, R.id.more_file);
		menu(R.id.home_layout);
		assertTrue(Start.next(files) instanceof MainActivity);
	}
}
