/*
 * Robolectric tests that start the library's About screen, root device query, widget, root check
 * and application services through their Android lifecycle, with ExampleApp as the application.
 * The Tasks helper writes host files, waits for task results and turns root off. tearDown clears
 * the roottools.path property and forgets the stored preferences, so one test's root setting and
 * current line do not carry into the next.
 */
package es.cynotix.twolines.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import es.cynotix.twolines.android.core.activities.AboutActivity;
import es.cynotix.twolines.android.core.activities.RootDeviceQueryActivity;
import es.cynotix.twolines.android.core.asynctask.AskForGetRoot;
import es.cynotix.twolines.android.core.backup.BackupManager;
import es.cynotix.twolines.android.core.backup.BroadcastBackupManager;
import es.cynotix.twolines.android.core.clientassets.AssetManager;
import es.cynotix.twolines.android.core.data.DataProvider;
import es.cynotix.twolines.android.core.service.UpdateSwitchWidgetService;
import es.cynotix.twolines.android.core.widget.SwitchWidgetProvider;
import es.cynotix.twolines.example.ExampleActivity;
import es.cynotix.twolines.example.ExampleApp;

/**
 * About, the root device query, the widget, the root check and the application's services, each
 * started as Android starts it, with ExampleApp as the application.
 */
@RunWith(RobolectricTestRunner.class)
public class AppComponentsTest {

	private ExampleApp app;

	@Before
	public void setUp() {
		// The cast is why ExampleApp must be the application Robolectric builds for these tests.
		app = (ExampleApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("roottools.path");
		Tasks.forgetPreferences();
	}

	@Test
	public void aboutShowsTheClientsIconNameVersionAndLinkedText() {
		// A fake browser registered for http VIEW intents gives LinkifyUtils a web handler to
		// find.
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("http");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

		ImageView image = (ImageView) about.findViewById(R.id.about_image);
		// The icon, title and body come from the resources ExampleApp hands in.
		assertEquals(R.drawable.ic_big_icon, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals("Two Lines Example 1.0", ((TextView) about.findViewById(R.id.about_title)).getText().toString());
		TextView body = (TextView) about.findViewById(R.id.about_body);
		assertTrue(body.getText().toString().contains("Keeps several accounts of Host App"));
		URLSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class);
		assertEquals("mailto:support@example.com", links[0].getURL());

		// Up finishes the About screen.
		about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(about.isFinishing());
	}

	@Test
	public void aboutLeavesTheBodyEmptyWhenNoAppCanOpenItsLinks() {
		// Without the fake browser the body is expected to be empty, so showing it depends on some
		// link kind having a handler.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

		assertEquals(0, ((TextView) about.findViewById(R.id.about_body)).length());
	}

	@Test
	public void theEmptyListLinkOpensTheRootDeviceQuery() {
		// A fresh app has no lines, so the empty view is visible.
		ExampleActivity main = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		TextView empty = (TextView) main.findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		((Spanned) empty.getText()).getSpans(0, empty.length(), URLSpan.class)[0].onClick(empty);
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Uri.parse(app.getString(R.string.root_device_query_url)), link.getData());
		assertEquals(RootDeviceQueryActivity.class.getName(),
				app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

		ActivityController<RootDeviceQueryActivity> query = Robolectric.buildActivity(RootDeviceQueryActivity.class, link).setup();
		// Tasks.find searches the decor view tree for the WebView.
		WebView webView = Tasks.find(query.get().getWindow().getDecorView(), WebView.class, null);
		// The start address is the search built from the device's manufacturer and model.
		String search = app.getString(R.string.root_device_google_query, Build.MANUFACTURER, Build.MODEL);
		assertEquals(search, webView.getUrl());
		// History entries are pushed by hand so that canGoBack and goBack have pages to move
		// through.
		shadowOf(webView).pushEntryToHistory(search);
		// Calling the client directly shows that a followed link loads in the same view.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/guide");
		assertEquals("https://example.com/guide", webView.getUrl());
		shadowOf(webView).pushEntryToHistory("https://example.com/guide");

		// The first Back returns to the search page and keeps the activity; the second finds no
		// history left and finishes it.
		query.get().onBackPressed();
		assertEquals(search, webView.getUrl());
		assertFalse(query.get().isFinishing());
		query.get().onBackPressed();
		assertTrue(query.get().isFinishing());
	}

	@Test
	public void theWidgetShowsTheCurrentLineAndOpensTheMainActivity() throws Exception {
		// A host file gives the line saves something to archive.
		Tasks.write(Tasks.hostFolder(app), "account.xml", "first");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Creating the widget calls onUpdate, which starts the service; before any line is saved
		// the text is empty.
		int widgetId = widgets.createWidget(SwitchWidgetProvider.class, R.layout.widget_layout);
		runStartedService();
		assertEquals("", widgetText(widgets, widgetId));

		BackupManager backupManager = (BackupManager) app.getSystemService(BackupManager.SERVICE);
		Preferences preferences = Preferences.getInstance(app);
		int first = Tasks.saveLine(backupManager, preferences, "Line 1");
		// Resetting the current line makes the next save create a second row instead of
		// overwriting the first one.
		preferences.resetCurrentLine();
		Tasks.saveLine(backupManager, preferences, "Line 2");
		Tasks tasks = new Tasks();
		// Switching back to the first line is expected to start the widget service again, since
		// runStartedService asserts that a start is queued.
		backupManager.changeLine(first, tasks);
		tasks.awaitResult();
		runStartedService();
		assertEquals("Line 1", widgetText(widgets, widgetId));

		// A click on the widget must open the main activity with EXTRA_ON_WIDGET_CLICK set.
		widgets.getViewFor(widgetId).performClick();
		Intent click = shadowOf(app).getNextStartedActivity();
		assertEquals(ExampleActivity.class.getName(), click.getComponent().getClassName());
		assertTrue(click.getBooleanExtra(UpdateSwitchWidgetService.EXTRA_ON_WIDGET_CLICK, false));
	}

	@Test
	public void theRootCheckAnswersAndOffersTheMissingTools() throws Exception {
		ExampleActivity main = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Polls at most 1000 times, 10 ms apart, until the root check that onStart launched stores
		// true.
		for (int i = 0; i < 1000 && !Preferences.getInstance(app).hasRootAccess(); i++) {
			Tasks.idle(10);
		}
		assertTrue(Preferences.getInstance(app).hasRootAccess());

		Tasks.withoutRoot(app);
		// Drains the activities already started, so only the root check's offers are left.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		// call() runs synchronously on the test thread. Without root it answers false and starts
		// two store pages, which are compared as a set because their order is not checked.
		assertFalse(new AskForGetRoot(main).call());
		Set<Uri> offers = new HashSet<Uri>();
		offers.add(shadowOf(main).getNextStartedActivity().getData());
		offers.add(shadowOf(main).getNextStartedActivity().getData());
		assertEquals(new HashSet<Uri>(Arrays.asList(Uri.parse("market://details?id=stericson.busybox"),
				Uri.parse("market://details?id=com.noshufou.android.su"))), offers);
	}

	@Test
	public void theApplicationHandsOutItsServicesToActivities() {
		ExampleActivity main = Robolectric.buildActivity(ExampleActivity.class).setup().get();

		// One shared DataProvider, the client's main activity class and a BroadcastBackupManager
		// behind the BackupManager service.
		assertSame(DataProvider.get(app), DataProvider.get(main));
		assertEquals(ExampleActivity.class, AssetManager.getInstance(main).getMainActivityClass());
		assertTrue(main.getApplicationContext().getSystemService(BackupManager.SERVICE) instanceof BroadcastBackupManager);
	}

	/**
	 * Takes the next queued service start and checks it is UpdateSwitchWidgetService. It runs that
	 * service with create and one startCommand (flags 0, startId 1), then drains further starts so
	 * the next call sees only new ones.
	 */
	private void runStartedService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(UpdateSwitchWidgetService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(UpdateSwitchWidgetService.class, started).create().startCommand(0, 1);
		while (shadowOf(app).getNextStartedService() != null) {
		}
	}

	private String widgetText(ShadowAppWidgetManager widgets, int widgetId) {
		return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widget_current_line)).getText().toString();
	}
}
