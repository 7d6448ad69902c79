package com.lanveto.ks_engine.bridge.installer;

import java.nio.file.Path;
import java.util.Map;

/**
 * KITT environment aware {@link KSEngineInstaller} that loads and stores the Windows KS Engine in KITT's
 * internal cache directory.
 *
 */
public class WindowsKSEngineInstaller extends InternalKSEngineInstaller {
    public WindowsKSEngineInstaller(EngineZipStreamProvider streamProvider) {
        super(streamProvider);
    }

    WindowsKSEngineInstaller(EngineZipStreamProvider streamProvider, Path targetFolder) {
        super(streamProvider, targetFolder);
    }

    @Override
    protected Map<String, String> getHashesToCheck() {
        // Only KSWinLogin.exe is hash-checked; other archive entries only need to exist.
        return KSEngineInstallerSystemUtils.getWindowsHashesToCheck();
    }

    @Override
    protected ProcessBuilder getPlatformProcessBuilder(Path engineFolder, int port) {
        // There is no postInstall override and no library path change on Windows.
        return KSEngineInstallerSystemUtils.getWindowsPlatformProcessBuilder(engineFolder, port);
    }
}
