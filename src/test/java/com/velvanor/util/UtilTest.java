/*
 * Exercises three utilities against the test application. Unzipper extracts into a folder under
 * the files dir, FileManager stores string values, and Common reads the manifest meta-data and
 * builds the app's names, URLs and flags. The zip helper builds archives in memory from
 * name/content pairs, so each unzip case decides exactly which entries exist, including directory
 * entries.
 */
package com.velvanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilTest {

	@Test
	public void unzipperExtractsAnArchiveButNothingOutsideItsFolder() throws Exception {
		File dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "unzipped");
		dest.mkdirs();
		// A directory entry comes before the file inside it.
		Unzipper.unzip(dest, new ByteArrayInputStream(zip("skin/", null, "skin/colors.txt", "red")));
		assertEquals("red", FileUtils.readFileToString(new File(dest, "skin/colors.txt"), "UTF-8"));
		// an archive that lists its files without their folders
		Unzipper.unzip(dest, new ByteArrayInputStream(zip("theme/night/colors.txt", "blue")));
		assertEquals("blue", FileUtils.readFileToString(new File(dest, "theme/night/colors.txt"), "UTF-8"));

		try {
			// The entry name climbs one level out of dest, so unzip must throw IOException. The
			// catch then confirms that nothing was written beside dest.
			Unzipper.unzip(dest, new ByteArrayInputStream(zip("../escaped.txt", "x")));
			fail("an entry outside the folder was accepted");
		} catch (IOException expected) {
			assertFalse(new File(dest.getParentFile(), "escaped.txt").exists());
		}
	}

	/** A zip of name/content pairs (a null content makes a directory entry). */
	private static byte[] zip(String... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		// Entries are read two at a time, so an odd number of arguments would index past the end
		// of the array.
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			// A null content writes no bytes; with a name ending in a slash, ZipEntry treats the
			// entry as a directory.
			if (entries[i + 1] != null) {
				out.write(entries[i + 1].getBytes("UTF-8"));
			}
			out.closeEntry();
		}
		out.close();
		return bytes.toByteArray();
	}

	@Test
	@SuppressWarnings("deprecation")
	public void fileManagerKeepsValuesInThePackagesSharedFile() {
		Context app = RuntimeEnvironment.getApplication();
		// Separate FileManager instances write and read, so the value has to pass through storage
		// rather than an instance field.
		new FileManager(app).setValue("point", "120");

		assertEquals("120", new FileManager(app).getValue("point"));
		// An unknown key reads as the empty string, not null.
		assertEquals("", new FileManager(app).getValue("missing"));
		// Reading the preferences file directly pins down its name: the package name followed by
		// "_fancycoin".
		assertEquals("120", app.getSharedPreferences("net.ralronia.ffmpg.radio_fancycoin", Context.MODE_PRIVATE).getString("point", null));
	}

	@Test
	public void commonReadsTheManifestsMetaDataAndBuildsTheAppsNames() {
		Context app = RuntimeEnvironment.getApplication();
		Bundle meta = Common.getMetaDataValues(app);

		assertEquals("radio-app", meta.getString(Common.AppCodeKey));
		assertTrue(meta.getBoolean(Common.AccessLogFlagKey));
		assertFalse(meta.getBoolean(Common.AdItemFlagKey));
		// The expected id comes from a runtime lookup by name, so the test holds whatever id the
		// drawable is given.
		assertEquals(app.getResources().getIdentifier("splash_background", "drawable", app.getPackageName()), Common.getBgImgResource(app));
		assertEquals("http://ad.install-tracker.example/start/?id=net.ralronia.ffmpg.radio", Common.getSendInstallUrl(app));
		assertEquals("net.ralronia.ffmpg.radio.GOTO", Common.getGotoMainAction(app));
		assertFalse(Common.isTestApp(app));
		assertTrue(Common.isConnected(app));
		assertFalse(Common.getUserAgentString(app).isEmpty());
	}
}
