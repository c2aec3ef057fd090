/*
 * Round-trips jukebox configuration beans through DefaultServiceConfiguration, which keeps them as
 * strings in a ConfigurationProvider. Strings holds those strings in fields, so one instance can
 * be shared by a saving configuration and a reading one. The first test saves a filled server bean
 * and its nested client bean, then reads both back by initialize and by load. The second checks
 * that empty, cut short or mismatched strings give null beans, and that a freshly prepared bean
 * keeps its defaults through a save.
 */
package qnext.external.services.common.config;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import qnext.external.services.jukebox.core.config.JukeboxConfiguration;
import qnext.external.services.jukebox.engine.media.QualityLevel;
import qnext.external.services.jukebox.medialibrary.MediaLibraryManager;
import qnext.external.services.jukebox.setup.config.JukeboxServerConfiguration;

public class DefaultServiceConfigurationTest {

	/** The strings of a configuration side, kept in memory. */
	static class Strings implements ConfigurationProvider {
		/**
		 * data carries the client-server bean and serverData the server bean, as the second test
		 * shows by putting a server string in data; the instance data methods keep nothing.
		 */
		String data, serverData, cookie;
		public void setConfigurationData(String d) { data = d; }
		public String getConfigurationData() { return data; }
		public void setServerData(String d) { serverData = d; }
		public String getServerData() { return serverData; }
		public void setUnsupported(String d) { cookie = d; }
		public String getUnsupported() { return cookie; }
		public void storeInstanceData(String key, Object value, boolean encode) { }
		public Object loadInstanceData(String key) { return null; }
	}

	/**
	 * Both sides use the name "JBConfiguration", but each reads its own bean class.
	 */
	static DefaultServiceConfiguration config(Strings strings) {
		return new DefaultServiceConfiguration(strings, new ConfigParams(JukeboxConfiguration.class, "JBConfiguration"),
				new ConfigParams(JukeboxServerConfiguration.class, "JBConfiguration"));
	}

	@Test
	public void serverAndClientServerBeansSurviveTheirStrings() {
		JukeboxServerConfiguration server = new JukeboxServerConfiguration();
		// prepare already puts FULL in the qualities, so after the next additions the list reads
		// FULL then LOW.
		JukeboxServerConfiguration.prepare(server);
		server.getClientConfiguration().setCacheLifetime(60000);
		server.getSharedPlaylists().add("/music/rock");
		server.getSharedPlaylists().add("/music/best.m3u");
		server.getServiceSettings().setItunesEnabled(true);
		server.getQualitySettings().getQualities().add(QualityLevel.LOW);
		server.setLibraryId("7");

		Strings strings = new Strings();
		DefaultServiceConfiguration saving = config(strings);
		saving.setServerConfig(server);
		// The client-server bean saved is the server bean's own client configuration.
		saving.setClientServerConfig(server.getClientConfiguration());
		saving.save();

		DefaultServiceConfiguration read = config(strings);
		// A new instance on the same Strings, so every value read back must have come through the
		// saved strings.
		read.initialize();
		JukeboxServerConfiguration back = (JukeboxServerConfiguration) read.getServerConfig();
		assertEquals(Arrays.asList("/music/rock", "/music/best.m3u"), back.getSharedPlaylists());
		assertTrue(back.getServiceSettings().isItunesEnabled());
		assertFalse(back.getServiceSettings().isWmpEnabled());
		assertEquals(Arrays.asList(QualityLevel.FULL, QualityLevel.LOW), back.getQualitySettings().getQualities());
		assertEquals("7", back.getLibraryId());
		assertEquals(60000, ((JukeboxConfiguration) read.getClientServerConfig()).getCacheLifetime());

		// a client reads the client-server bean from the same configuration data
		DefaultServiceConfiguration client = config(strings);
		// load alone is enough for the client-server bean, with no initialize first.
		client.load();
		assertEquals(60000, ((JukeboxConfiguration) client.getClientServerConfig()).getCacheLifetime());
	}

	@Test
	public void absentOrUnreadableStringsGiveNoBeanAndFreshDefaultsRoundTrip() {
		Strings strings = new Strings();
		strings.data = "";
		strings.serverData = "<java><object class=\"qnext.external"; // cut short
		DefaultServiceConfiguration read = config(strings);
		read.initialize();
		assertNull(read.getClientServerConfig());
		assertNull(read.getServerConfig());

		// the configuration side then starts from a prepared configuration (KJBConfiguration.initConfiguration)
		JukeboxServerConfiguration fresh = new JukeboxServerConfiguration();
		JukeboxServerConfiguration.prepare(fresh);
		read.setServerConfig(fresh);
		read.setClientServerConfig(fresh.getClientConfiguration());
		read.save();
		read.initialize();
		JukeboxServerConfiguration back = (JukeboxServerConfiguration) read.getServerConfig();
		// A prepared bean starts with MediaLibraryManager's cache lifetime, FULL quality only, no
		// shared playlists and no library id.
		assertEquals(MediaLibraryManager.CACHE_LIFETIME_MS, ((JukeboxConfiguration) read.getClientServerConfig()).getCacheLifetime());
		assertEquals(Arrays.asList(QualityLevel.FULL), back.getQualitySettings().getQualities());
		assertTrue(back.getSharedPlaylists().isEmpty());
		assertFalse(back.getServiceSettings().isMediaDisabled());
		assertNull(back.getLibraryId());

		// a string holding another bean than the one asked for gives none either
		strings.data = strings.serverData;
		// data now holds a server bean, which is not the JukeboxConfiguration that side reads.
		read.initialize();
		assertNull(read.getClientServerConfig());
	}
}
