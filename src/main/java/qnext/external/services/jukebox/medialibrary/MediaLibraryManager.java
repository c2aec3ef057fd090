/*
 * Keeps process-wide static state for media libraries: a list of live libraries, a list of
 * registered IDs, relations from configuration row IDs to libraries, and a map from library temp
 * files to their TempFile handles. Adding the first library schedules a sweep of the jukebox
 * directory with a three-minute delay. The sweep deletes ml and pl files whose numeric ID belongs
 * to neither list. Later additions and removals grow or shrink the scheduler pool, and removing
 * the last library clears its tasks. The jukebox directory must be set through setParentDirectory
 * before the sweep runs, or the sweep only logs a warning. The class also builds the audio and
 * playlist extension filters and creates libraries.
 */
package qnext.external.services.jukebox.medialibrary;

import com.qnext.media.audio.codecs.sampled.file.aiff.AiffFileFormatType;
import com.qnext.media.audio.codecs.sampled.file.au.AuFileFormatType;
import com.qnext.media.audio.codecs.sampled.file.jorbis.VorbisFileFormatType;
import com.qnext.media.audio.codecs.sampled.file.mpeg.MpegFileFormatType;
import com.qnext.media.audio.codecs.sampled.file.smart.SmartFileFormatType;
import com.qnext.media.audio.codecs.sampled.file.wave.WaveFileFormatType;
import com.qnext.utility.TempFile;
import com.qnext.utility.TempFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import qnext.external.services.common.data.ServiceDefaults;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.setup.gui.share.ServiceSettings;
import qnext.external.services.jukebox.core.JukeboxConstants;
import qnext.external.services.jukebox.core.medialibrary.impl.DefaultMediaLibrary;
import qnext.external.services.lib.external.util.FileUtil;
import qnext.external.services.lib.file.ops.FileAction;
import qnext.external.services.lib.file.ops.FileWalker;
import qnext.external.services.lib.file.ops.NamedFileFilter;
import qnext.external.services.lib.file.ops.PatternFilter;
import qnext.services.api.SkinAPI;

public final class MediaLibraryManager {
    /**
     * Links a configuration row ID to a registered library; addRelation keeps both the row ID and
     * the library unique across relations. A copyOnly relation is ignored by isLinkedToLibrary and
     * can be filtered by findLibraryByRelation.
     */
    private static class LibraryRelation {
        private final Object configId;
        private final MediaLibrary library;
        private final boolean copyOnly;

        public LibraryRelation(Object rowId, MediaLibrary lib, boolean _copyId) {
            configId = rowId;
            library = lib;
            copyOnly = _copyId;
        }
    }

    /**
     * File visitor used by cleanUnusedFiles: for each file matching the prefix, it deletes the
     * file unless the ID in its name belongs to a live or registered library.
     */
    private static class UnusedFileDeleter implements FileAction {
        private final String prefix;

        public UnusedFileDeleter(String _prefix) {
            prefix = _prefix;
        }

        public NamedFileFilter createFilter() {
            return new PatternFilter(prefix + "*.*");
        }

        /**
         * Takes the ID as the text between the prefix and the first dot. For example, prefix "ml"
         * and "ml1234.xml" give "1234", and "mlGlobal1234.xml" gives "Global1234". Names without a
         * dot are skipped.
         */
        public void perform(File target, int depth) {
            String fileName = target.getName();
            int dotIdx = fileName.indexOf('.');
            if (-1 != dotIdx) {
                String id = fileName.substring(prefix.length(), dotIdx);
                try {
                    // The parse only checks that the ID, without the Global prefix, is numeric. A
                    // file like "mlabc.xml" throws NumberFormatException and is kept with a
                    // warning. The full ID, prefix included, is what gets looked up below.
                    Long.parseLong(id.startsWith(GLOBAL_PREFIX) ? id.substring(GLOBAL_PREFIX.length()) : id);
                    if (false == MediaLibraryManager.hasLibrary(id)) {
                        if (false == MediaLibraryManager.isRegisteredId(id)) {
                            // If the file cannot be deleted now, it is queued for deletion when
                            // the JVM exits.
                            if (false == target.delete()) {
                                target.deleteOnExit();
                            }
                            if (JukeboxConstants.DEBUG) {
                                DebugLog.debug("JB ML:", "Deleted not used media library file: " + target);
                            }
                            // Drops the file's TempFile entry so neither the map nor
                            // TempFileManager keeps tracking a file that has been deleted or
                            // queued for deletion.
                            synchronized (tempFiles) {
                                TempFile tmp = (TempFile) tempFiles.remove(target);
                                if (null != tmp) {
                                    TempFileManager.getInstance().unregisterTemporaryFile(tmp);
                                }
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    DebugLog.log("There is a file with invalid media library pattern : " + fileName, DebugLog.Level.WARN, false);
                }
            }
        }
    }

    /**
     * 3 * 60 * 1000 = 180,000 ms, the delay between adding the first library and the unused-file
     * sweep.
     */
    private static final long CLEANUP_DELAY_MS = 3 * 60 * 1000;
    private static final MediaLibraryScheduler cleanupTimer;

    public static final boolean IS_ENABLED = true;

    /**
     * Sentinel that clampMinTime passes through unchanged.
     */
    public static final long NO_TIME_LIMIT = -1;
    public static final long CACHE_LIFETIME_MS = 4 * 60 * 60 * 1000; // 4 hours
    private static final int MIN_TIME_MS = 60000; // Min tts time is 1 min

    private static final String JUKEBOX_DIR_NAME = "jukebox";

    private static String parentDirectory = null;

    /**
     * Marks the global variant of a user's library ID (see getLibraryId); the cleaner strips it
     * before checking that the rest is numeric.
     */
    private static final String GLOBAL_PREFIX = "Global";

    /**
     * Live libraries, guarded by synchronizing on the list itself and searched by ID or by object
     * in hasLibrary.
     */
    private static final List libraries = new ArrayList();
    /**
     * IDs of known libraries that need not be live; the cleaner also keeps files for these. Each
     * ID is stored once.
     */
    private static final List registeredIds = new ArrayList();
    /**
     * LibraryRelation entries under their own lock. addRelation holds this lock while hasLibrary
     * takes the libraries lock, so code needing both should take them in that order.
     */
    private static final List relations = new LinkedList();

    /**
     * Maps each temp File reported by a library to the TempFile registered for it, keeping the
     * first one registered per file.
     */
    private static final Map tempFiles = new HashMap();

    private static final PatternFilter audioFilter;
    private static final PatternFilter playlistFilter;

    /**
     * Last value passed to setParentDirectory, returned as-is by getConfiguredRootDir; unlike
     * parentDirectory, it changes on every call.
     */
    private static String configuredRootDir;

    static {
        // Joins each codec's extension pattern with '|' into one alternation, so a file passes the
        // audio filter if any codec's pattern accepts it.
        String audioExpr = MpegFileFormatType.getValidExtensionPattern()
                + '|' + VorbisFileFormatType.getValidExtensionPattern()
                + '|' + WaveFileFormatType.getValidExtensionPattern()
                + '|' + AuFileFormatType.getValidExtensionPattern()
                + '|' + AiffFileFormatType.getValidExtensionPattern()
                + '|' + SmartFileFormatType.getValidExtensionPattern();

        audioFilter = new PatternFilter(audioExpr);

        // The playlist filter reuses the audio alternation, so it accepts audio files as well as
        // playlist files.
        String playlistExpr = audioExpr + '|' + PlaylistFormatPatterns.getValidExtensionPattern();

        playlistFilter = new PatternFilter(playlistExpr);

        cleanupTimer = new MediaLibraryScheduler();
    }

    public static NamedFileFilter getAudioFilter() {
        return audioFilter;
    }

    public static NamedFileFilter getPlaylistFilter() {
        return playlistFilter;
    }

    public static boolean isAudioFile(File file) {
        return audioFilter.accept(file);
    }

    public static String getPlaylistFilterPattern() {
        // The leading (?i) embedded flag makes the returned regex match case-insensitively.
        return "(?i)" + playlistFilter.getPatternString();
    }

    public static Object getUserLibraryId() {
        return getLibraryId(false);
    }

    /**
     * Builds the ID from the current user ID; the global variant adds the "Global" prefix. For
     * example, user 1234 gives "1234" or "Global1234". These are the IDs the cleaner parses back
     * out of file names.
     */
    public static Object getLibraryId(boolean isGlobal) {
        String id = ServiceDefaults.getUserId().toString();
        if (isGlobal) {
            id = GLOBAL_PREFIX + id;
        }
        return id;
    }

    /**
     * Skin notifications are wired only when the skin-notification flag is set; IS_ENABLED is
     * always true here.
     */
    public static void attachToSkin(SkinAPI api) {
        if (IS_ENABLED && JukeboxConstants.SKIN_NOTIFICATIONS) {
            MediaLibraryNotifier.setSkin(api);
        }
    }

    /**
     * Any value below 60,000 ms except NO_TIME_LIMIT (-1) is raised to 60,000 with a warning, so
     * 30,000 or -5 both become 60,000. Both -1 and values of 60,000 or more pass unchanged.
     */
    public static long clampMinTime(long tts) {
        if (tts < MIN_TIME_MS && tts != NO_TIME_LIMIT) {
            DebugLog.log("Time is too small: " + tts + "ms (which is less than " + MIN_TIME_MS + " ms)", DebugLog.Level.WARN, false);
            tts = MIN_TIME_MS;
        }
        return tts;
    }


    // Only the first configured root dir sets up the parent directory of the media libraries.
    public static void setParentDirectory(String parentDir) {
        // ensureParentDirectory runs only while configuredRootDir is still null, normally on the
        // first call. A first call with null leaves it null, so the next call runs it again, but
        // ensureParentDirectory then keeps the user.dir path it already set.
        if (null == configuredRootDir) {
            ensureParentDirectory(parentDir);
        }
        configuredRootDir = parentDir;
    }

    public static String getConfiguredRootDir(){
        return configuredRootDir;
    }

    /**
     * Derives <newParent>/jukebox with platform separators, so "/data" gives "/data/jukebox"; null
     * falls back to the working directory. The first derived path wins: a later, different path
     * only logs a warning.
     */
    static void ensureParentDirectory(String newParent) {
        if (null == newParent) {
            DebugLog.log("Should set a valid parent directory for the media libraries", DebugLog.Level.WARN, false);
            newParent = System.getProperty("user.dir");
        }

        String parentDirName = newParent + File.separatorChar + JUKEBOX_DIR_NAME;
        parentDirName = FileUtil.normalizeSeparators(parentDirName, File.separatorChar);

        if (null == parentDirectory) {
            parentDirectory = parentDirName;
        } else if (false == parentDirectory.equals(parentDirName)) {
            DebugLog.log("Trying to change the parent directory for the media libraries", DebugLog.Level.WARN, false);
        }
    }

    /**
     * Before a parent is set, returns the relative path "jukebox", which resolves against the
     * working directory. It does not store this path, so ensureParentDirectory can still set the
     * real one later.
     */
    static String getParentDirectory() {
        if (null == parentDirectory) {
            DebugLog.log("Parent directory for the media libraries is stil not set.", DebugLog.Level.WARN, false);
            return FileUtil.normalizeSeparators(JUKEBOX_DIR_NAME, File.separatorChar);
        }
        return parentDirectory;
    }


    /**
     * Records the library's ID so the cleaner keeps its files even while the library is not in the
     * live list.
     */
    public static void registerLibraryId(MediaLibrary library) {
        synchronized (registeredIds) {
            Object id = library.getId();

            if (false == registeredIds.contains(id)) {
                registeredIds.add(id);
            }
        }
    }

    public static void unregisterLibraryId(MediaLibrary library) {
        synchronized (registeredIds) {
            Object id = library.getId();

            registeredIds.remove(id);
        }
    }

    /**
     * Compares by toString because the cleaner only has the ID text cut from a file name.
     */
    private static boolean isRegisteredId(String id) {
        synchronized (registeredIds) {
            Iterator it = registeredIds.iterator();
            while (it.hasNext()) {
                if (it.next().toString().equals(id))
                    return true;
            }
            return false;
        }
    }


    /**
     * The size check runs before the add, so only going from zero libraries to one schedules the
     * cleanup sweep; each later addition grows the scheduler pool instead. A library whose ID is
     * already live is rejected with a warning. hasLibrary re-enters the same monitor, which Java
     * allows.
     */
    public static void addLibrary(MediaLibrary library) {
        synchronized (libraries) {
            if (true == hasLibrary(library.getId())) {
                DebugLog.log("There's already a registered media library with such ID - " + library.getId(), DebugLog.Level.WARN, false);
            } else {
                if (0 == libraries.size()) {
                    cleanupTimer.scheduleRunnable(
                            new Runnable() {
                                public void run() {
                                    cleanUnusedFiles();
                                }
                            }, "Delete not used Media Libraries", CLEANUP_DELAY_MS);
                } else {
                    cleanupTimer.growPool();
                }
                libraries.add(library);
                if (IS_ENABLED && JukeboxConstants.SKIN_NOTIFICATIONS) {
                    MediaLibraryNotifier.libraryAdded(library);
                }
            }
        }
    }

    /**
     * Mirrors addLibrary: the notifier sees the library before it leaves the list. Removing the
     * last library clears the scheduler's tasks, while any other removal shrinks the pool.
     */
    public static void removeLibrary(MediaLibrary library) {
        synchronized (libraries) {
            if (false == hasLibrary(library.getId())) {
                DebugLog.log("There's no registered media library with such ID - " + library.getId(), DebugLog.Level.WARN, false);
            } else {
                if (IS_ENABLED && JukeboxConstants.SKIN_NOTIFICATIONS) {
                    MediaLibraryNotifier.libraryRemoved(library);
                }
                libraries.remove(library);
                if (0 == libraries.size()) {
                    cleanupTimer.clearTasks();
                } else {
                    cleanupTimer.shrinkPool();
                }
            }
        }
    }

    /**
     * Linear scan comparing each live library's ID with equals; returns null, with a debug
     * message, when none matches.
     */
    public static MediaLibrary getLibrary(Object id) {
        synchronized (libraries) {
            Iterator it = libraries.iterator();
            while (it.hasNext()) {
                MediaLibrary res = (MediaLibrary) it.next();
                if (res.getId().equals(id))
                    return res;
            }
        }

        if (JukeboxConstants.DEBUG) {
            DebugLog.debugMessage("There's no registered media library with such ID - " + id);
        }
        return null;
    }

    /**
     * If the argument is itself a MediaLibrary, it is compared with each library object; otherwise
     * it is compared with each library's ID. addRelation relies on the object form.
     */
    public static boolean hasLibrary(Object id) {
        synchronized (libraries) {
            Iterator it = libraries.iterator();

            while (it.hasNext()) {
                MediaLibrary res = (MediaLibrary) it.next();
                Object idFromLib = id instanceof MediaLibrary ? res : res.getId();

                if (idFromLib.equals(id))
                    return true;
            }
            return false;
        }
    }

    /**
     * Any existing relation for this library is removed first, so re-adding replaces it. Then the
     * library must be live and the row ID unused. A failed check logs a warning and adds nothing,
     * but the earlier removal still stands.
     */
    public static void addRelation(Object configId, MediaLibrary lib, boolean copyOnly) {
        removeRelation(lib);
        synchronized (relations) {
            if (false == hasLibrary(lib)) {
                DebugLog.log("The relation is not for a registered media library - " + lib.getId(), DebugLog.Level.WARN, false);
                return;
            }

            Iterator it = relations.iterator();
            while (it.hasNext()) {
                LibraryRelation rel = (LibraryRelation) it.next();
                if (rel.configId.equals(configId)) {
                    DebugLog.log("There's already added a relation for config media library with such ID - " + configId, DebugLog.Level.WARN, false);
                    return;
                }
                // After the removal above, this can only match if another thread added a relation
                // for the same library in between, because removeRelation releases the lock before
                // this block takes it.
                if (rel.library.equals(lib)) {
                    DebugLog.log("There's already added a relation for the registered media library with ID - " + lib.getId(), DebugLog.Level.WARN, false);
                    return;
                }
            }

            relations.add(new LibraryRelation(configId, lib, copyOnly));
        }
    }

    public static void removeRelation(MediaLibrary lib) {
        if (null == lib)
            return;

        synchronized (relations) {
            Iterator it = relations.iterator();

            while (it.hasNext()) {
                LibraryRelation rel = (LibraryRelation) it.next();

                if (rel.library.equals(lib)) {
                    // Removing through the list while iterating works only because the method
                    // returns at once; continuing the loop would throw
                    // ConcurrentModificationException.
                    relations.remove(rel);
                    return;
                }
            }
        }
    }

    /**
     * True only when the library has a relation that is not copy-only; a copy-only relation, or
     * none, gives false.
     */
    public static boolean isLinkedToLibrary(MediaLibrary lib) {
        synchronized (relations) {
            Iterator it = relations.iterator();

            while (it.hasNext()) {
                LibraryRelation rel = (LibraryRelation) it.next();
                if (rel.library.equals(lib)) {
                    if (false == rel.copyOnly)
                        return true;
                }
            }
        }
        return false;
    }

    public static MediaLibrary findLibraryByRelationId(Object rowId) {
        return findRelatedLibrary(rowId, null);
    }

    /**
     * Returns the related library only if that relation's copyOnly flag equals the one asked for.
     */
    public static MediaLibrary findLibraryByRelation(Object rowId, boolean copyOnly) {
        return findRelatedLibrary(rowId, Boolean.valueOf(copyOnly));
    }

    private static MediaLibrary findRelatedLibrary(Object rowId, Boolean copyOnly) {
        synchronized (relations) {
            Iterator it = relations.iterator();

            while (it.hasNext()) {
                LibraryRelation rel = (LibraryRelation) it.next();
                if (rel.configId.equals(rowId)) {
                    // A null flag (from findLibraryByRelationId) accepts either kind. On a flag
                    // mismatch it returns null at once instead of scanning on, since addRelation
                    // allows one relation per row ID.
                    if (null != copyOnly && copyOnly.booleanValue() != rel.copyOnly) {
                        return null;
                    }
                    return rel.library;
                }
            }
        }

        return null;
    }

    /**
     * Runs from the cleanup scheduler and walks the jukebox directory with depth limit 1. It
     * passes once for library files with prefix "ml", then for playlist files with prefix "pl",
     * the names getPlaylistFile creates.
     */
    private static void cleanUnusedFiles() {
        if (null == parentDirectory) {
            DebugLog.log("The parent directory is still not set", DebugLog.Level.WARN, false);
        } else {
            UnusedFileDeleter mediaCleaner = new UnusedFileDeleter("ml");
            FileWalker.walk(new File(parentDirectory), mediaCleaner, mediaCleaner.createFilter(), 1);

            UnusedFileDeleter plCleaner = new UnusedFileDeleter("pl");
            FileWalker.walk(new File(parentDirectory), plCleaner, plCleaner.createFilter(), 1);
        }
    }

    /**
     * Registers every file the library reports with TempFileManager and records it in tempFiles.
     * If a file is already mapped, the earlier TempFile stays in the map, and that one is what
     * later removals unregister.
     */
    public static void registerTempFiles(final MediaLibrary library) {
        final TempFileManager tfm = TempFileManager.getInstance();

        synchronized (tempFiles) {
            Enumeration e = library.getTempFiles();
            while (e.hasMoreElements()) {
                File target = (File) e.nextElement();
                TempFile tmp = tfm.createTemporaryFile(target);
                tfm.registerTemporaryFile(tmp);
                if (JukeboxConstants.DEBUG) {
                    DebugLog.debug("JB ML:", library.getId() + " :: Registered file for deleting " + tmp);
                }
                if (false == tempFiles.containsKey(target)) {
                    tempFiles.put(target, tmp);
                }
            }
        }
    }

    /**
     * Only files still present in tempFiles are unregistered, so a second call or a
     * never-registered file does nothing.
     */
    public static void unregisterTempFiles(final MediaLibrary library) {
        final TempFileManager tfm = TempFileManager.getInstance();

        synchronized (tempFiles) {
            Enumeration e = library.getTempFiles();
            while (e.hasMoreElements()) {
                File target = (File) e.nextElement();
                TempFile tmp = (TempFile) tempFiles.remove(target);
                if (null != tmp) {
                    tfm.unregisterTemporaryFile(tmp);
                    if (JukeboxConstants.DEBUG) {
                        DebugLog.debug("JB ML:", library.getId() + " :: Unregistered file for deleting " + tmp);
                    }
                }
            }
        }
    }


    /**
     * Needs a file-backed source; any other library returns false. The destination may be a
     * file-backed library or a plain ID, which maps to <parent>/pl<id>.xml. An existing
     * destination file is never overwritten: success stays false and false is returned.
     */
    public static boolean copyPlaylistFile(MediaLibrary original, Object _destId) {
        File srcFile = null;
        File destFile = null;

        if (original instanceof FileBackedLibrary) {
            srcFile = ((FileBackedLibrary) original).getPlaylistsFile();
        } else {
            return false;
        }

        Object destId = null;
        if (_destId instanceof FileBackedLibrary) {
            destFile = ((FileBackedLibrary) _destId).getPlaylistsFile();
            destId = ((FileBackedLibrary) _destId).getId();
        } else {
            destFile = getPlaylistFile(_destId);
            destId = _destId;
        }

        try {
            if (JukeboxConstants.DEBUG) {
                DebugLog.debug("JB ML:", original.getId() + " :: Going to copy playlists file to " + destId);
            }
            boolean success = false;
            if (false == destFile.exists()) {
                success = FileUtil.copyFile(srcFile, destFile);
            }
            if (JukeboxConstants.DEBUG) {
                DebugLog.debug("JB ML:", original.getId() + " :: Copying playlists file to " + destId + (success ? " is successful." : " failed!"));
            }
            return success;
        } catch (FileNotFoundException f) {
            if (JukeboxConstants.DEBUG) {
                DebugLog.debug("JB ML:", original.getId() + " :: Copying playlists error: " + f.getMessage());
            }
            return false;
        }
    }


    /**
     * ID 1234 gives <parent>/pl1234.xml; the cleaner's playlist pass parses the "pl" prefix and
     * numeric ID back out of such names.
     */
    static File getPlaylistFile(Object id) {
        return new File(getParentDirectory(), "pl" + id + ".xml");
    }

    static MediaLibraryScheduler getCleanupTimer() {
        return cleanupTimer;
    }

    /**
     * Both overloads synchronize on the class, so library construction is serialized; this one
     * passes an immutable empty list.
     */
    public static synchronized MediaLibrary createLibrary(Object id, long maxTtsTime, ServiceSettings config, boolean retainDownloads) {
        return createLibrary(id, maxTtsTime, Collections.emptyList(), config, retainDownloads);
    }

    public static synchronized MediaLibrary createLibrary(Object id, long maxTtsTime, List l, ServiceSettings config, boolean retainDownloads) {
        return new DefaultMediaLibrary(id, maxTtsTime, l, config, retainDownloads);
    }
}
