package com.lanveto.ks_engine.bridge.installer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

/**
 * KITT environment aware {@link KSEngineInstaller} that loads the preinstalled Mac KS Engine in KITT's
 * installation bin directory.
 *
 */
public class MacPreinstalledKSEngineRunner extends LinuxPreinstalledKSEngineRunner {

    public MacPreinstalledKSEngineRunner() throws IOException {
    }

    MacPreinstalledKSEngineRunner(Path targetFolder) {
        super(targetFolder);
    }

    @Override
    protected Map<String, String> getHashesToCheck() {
        // The Linux preinstalled runner is reused; only the hashes and the library variable
        // differ.
        return KSEngineInstallerSystemUtils.getMacHashesToCheck();
    }

    @Override
    protected String getLibraryPathName() {
        return "DYLD_LIBRARY_PATH";
    }
}
