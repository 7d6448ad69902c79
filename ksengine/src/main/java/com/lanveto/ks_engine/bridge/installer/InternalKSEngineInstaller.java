/*
 * Installs the engine by clearing a target folder and unpacking a zip archive into it, and judges
 * an existing install by walking that archive's entries against the disk. `isEngineInstalled` and
 * `installEngine` each ask the stream provider for a new archive stream and read it through a
 * `ZipInputStream` that closes at the end of the call. Subclasses supply the expected SHA3-256
 * digests through `getHashesToCheck` and extra setup through `postInstall`. The target folder is
 * held by the superclass and defaults to the internal engine cache directory.
 */
package com.lanveto.ks_engine.bridge.installer;

import com.lanveto.ks_engine.bridge.exception.KSEngineInstallationException;
import com.solrevex.tools.DirectoryService;
import com.solrevex.tools.FileUtils;
import com.solrevex.tools.LogService;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * KITT environment aware {@link KSEngineInstaller} that loads and stores the engine in KITT's
 * {@link DirectoryService#INTERNAL_CACHE_KS_ENGINE} internal cache directory.
 *
 */
public abstract class InternalKSEngineInstaller extends SystemKSEngineRunner {
    /**
     * Asked for a stream once per check and once per install; each stream is closed when that call
     * ends, so a provider must never hand back one it has already given out.
     */
    private final EngineZipStreamProvider streamProvider;

    InternalKSEngineInstaller(EngineZipStreamProvider streamProvider) {
        this(streamProvider, DirectoryService.resolveInternalCacheDir(DirectoryService.INTERNAL_CACHE_KS_ENGINE));
    }

    InternalKSEngineInstaller(EngineZipStreamProvider streamProvider, Path targetFolder) {
        super(targetFolder);
        this.streamProvider = streamProvider;
    }

    @Override
    public boolean isEngineInstalled() throws KSEngineInstallationException {
        try {
            // A missing or empty folder means not installed, and the archive is never opened in
            // that case.
            if (!Files.isDirectory(targetFolder) || FileUtils.isDirectoryEmpty(targetFolder)) {
                return false;
            }
        } catch (IOException e) {
            throw new KSEngineInstallationException("failed to check engine installation target folder", e);
        }

        // Keys are entry names as written in the archive, values the expected hex digests; with
        // the default empty map only the existence of each entry is checked.
        Map<String, String> hashCheckMap = getHashesToCheck();
        boolean installed = true;
        // The first missing path or digest mismatch stops the walk; an archive with no entries
        // leaves `installed` true.
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(streamProvider.newEngineZipStream()))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String name = entry.getName();
                Path path = targetFolder.resolve(name);
                if (!Files.exists(path)) {
                    installed = false;
                    break;
                }

                // Only entries named in the map are hashed, so for the Linux subclass just
                // "lib/kslogin" is read and digested, and other entries only need to exist.
                String hash = hashCheckMap.get(name);
                if (hash != null) {
                    // Commons Codec renders the digest as lowercase hex, and `equals` is
                    // case-sensitive, so expected values must be lowercase too.
                    String hashOnDisk = new DigestUtils(DigestUtils.getSha3_256Digest()).digestAsHex(path);
                    if (!hash.equals(hashOnDisk)) {
                        LogService.getRoot().log(Level.INFO, "Wrong hash detected, reinstallation of ks engine required");
                        installed = false;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            throw new KSEngineInstallationException("failed to read packed engine", e);
        }
        return installed;
    }

    protected Map<String, String> getHashesToCheck() {
        return Collections.emptyMap();
    }

    /**
     * `synchronized` stops two installs on one instance from clearing and unpacking the folder at
     * the same time; `isEngineInstalled` does not take this lock.
     */
    @Override
    public synchronized void installEngine() throws KSEngineInstallationException {
        try {
            // An existing folder is emptied and kept; a plain file at that path is deleted first,
            // because `createDirectories` fails when a non-directory is in the way.
            if (Files.isDirectory(targetFolder)) {
                org.apache.commons.io.FileUtils.cleanDirectory(targetFolder.toFile());
            } else {
                if (Files.exists(targetFolder)) {
                    Files.delete(targetFolder);
                }
                Files.createDirectories(targetFolder);
            }
        } catch (IOException e) {
            throw new KSEngineInstallationException("failed to prepare engine folder", e);
        }

        // A second, fresh stream is needed here because the one read by `isEngineInstalled` has
        // already been closed.
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(streamProvider.newEngineZipStream()))) {
            FileUtils.extractZipStream(targetFolder, zis);
        } catch (IOException e) {
            throw new KSEngineInstallationException("failed to unpack engine", e);
        }

        // Runs only after the folder was prepared and extraction succeeded; any earlier failure
        // throws before this hook is reached.
        postInstall(targetFolder);
    }

    /** hook to perform additional operations after installation */
    protected void postInstall(Path targetFolder) {
    }

    /** provides an engine installation zip stream */
    public interface EngineZipStreamProvider {
        /*
         * Provides a fresh input stream to the engine zip archive. A new stream is expected with each
         * call.
         */
        InputStream newEngineZipStream() throws KSEngineInstallationException;
    }
}
