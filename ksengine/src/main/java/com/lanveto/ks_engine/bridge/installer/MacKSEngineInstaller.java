package com.lanveto.ks_engine.bridge.installer;

import java.nio.file.Path;
import java.util.Map;

/**
 * KITT environment aware {@link KSEngineInstaller} that loads and stores the Mac KS Engine in KITT's
 * internal cache directory.
 *
 */
public class MacKSEngineInstaller extends LinuxKSEngineInstaller {

    public MacKSEngineInstaller(EngineZipStreamProvider streamProvider) {
        super(streamProvider);
    }

    MacKSEngineInstaller(EngineZipStreamProvider streamProvider, Path targetFolder) {
        super(streamProvider, targetFolder);
    }

    @Override
    protected Map<String, String> getHashesToCheck() {
        // Mac reuses the Linux launcher path, arguments and chmod; only the hashes and the library
        // variable differ.
        return KSEngineInstallerSystemUtils.getMacHashesToCheck();
    }

    @Override
    protected String getLibraryPathName() {
        // macOS reads DYLD_LIBRARY_PATH instead of LD_LIBRARY_PATH.
        return "DYLD_LIBRARY_PATH";
    }
}
