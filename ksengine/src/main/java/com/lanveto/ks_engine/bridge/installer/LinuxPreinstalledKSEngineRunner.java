/*
 * Preinstalled counterpart of the Linux installer: it checks the Linux digests and starts the
 * launcher with `LD_LIBRARY_PATH`, with the library path variable left overridable.
 */
package com.lanveto.ks_engine.bridge.installer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

/**
 * KITT environment aware {@link KSEngineInstaller} that loads the preinstalled Linux KS Engine in KITT's
 * installation bin directory.
 *
 */
public class LinuxPreinstalledKSEngineRunner extends PreinstalledKSEngineRunner {

    /**
     * The implicit `super()` resolves the folder from the installation bin directory, which is
     * where the `IOException` comes from.
     */
    public LinuxPreinstalledKSEngineRunner() throws IOException {
    }

    LinuxPreinstalledKSEngineRunner(Path targetFolder) {
        super(targetFolder);
    }

    @Override
    protected Map<String, String> getHashesToCheck() {
        return KSEngineInstallerSystemUtils.getLinuxHashesToCheck();
    }

    @Override
    protected ProcessBuilder getPlatformProcessBuilder(Path engineFolder, int port) {
        return KSEngineInstallerSystemUtils.getLinuxPlatformProcessBuilder(engineFolder, port, getLibraryPathName());
    }

    protected String getLibraryPathName() {
        return "LD_LIBRARY_PATH";
    }
}
