package com.lanveto.ks_engine.bridge.installer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

/**
 * KITT environment aware {@link KSEngineInstaller} that loads the preinstalled Windows KS Engine in KITT's
 * installation bin directory.
 *
 */
public class WindowsPreinstalledKSEngineRunner extends PreinstalledKSEngineRunner {

    /**
     * The folder suffix comes from the detected operating system, not from this class.
     */
    public WindowsPreinstalledKSEngineRunner() throws IOException {
    }

    WindowsPreinstalledKSEngineRunner(Path targetFolder) {
        super(targetFolder);
    }

    @Override
    protected Map<String, String> getHashesToCheck() {
        // Uses the same hash as WindowsKSEngineInstaller, so both accept the same launcher binary.
        return KSEngineInstallerSystemUtils.getWindowsHashesToCheck();
    }

    @Override
    protected ProcessBuilder getPlatformProcessBuilder(Path engineFolder, int port) {
        return KSEngineInstallerSystemUtils.getWindowsPlatformProcessBuilder(engineFolder, port);
    }
}
