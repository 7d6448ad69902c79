package com.lanveto.ks_engine.bridge;

import com.lanveto.ks_engine.bridge.exception.KSEngineInstallationException;
import com.lanveto.ks_engine.bridge.exception.KSEngineInvalidSettingException;
import com.lanveto.ks_engine.bridge.exception.KSEngineShutdownException;
import com.lanveto.ks_engine.bridge.exception.KSEngineStartupException;
import com.lanveto.ks_engine.bridge.installer.KSEngineInstaller;
import com.lanveto.ks_engine.util.KSEngineTools;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ValidationUtilV2;

import java.util.logging.Level;

/**
 * handles everything related to installation of the KS engine
 *
 */
public enum KSEngineInstallationHandler {

    INSTANCE;

    private KSEngineInstaller customInstaller;

    private KSEngineInstaller currentInstaller;

    /**
     * override any custom installer with the default external KS engine installer
     */
    void useExternalKSEngine() {
        this.currentInstaller = KSEngineTools.createInstallerForExternalKSEngine();
    }

    /**
     * override any current installer with any registered custom installer
     */
    void useInternalKSEngine() {
        if (customInstaller != null) {
            this.currentInstaller = customInstaller;
        }
    }

    /**
     * register custom installer to be used for the internal engine; ignored if one is already registered
     *
     * @param installer to be used
     * @throws IllegalArgumentException if installer is {@code null}
     */
    public void registerCustomInstaller(KSEngineInstaller installer) {
        if (customInstaller != null) {
            return;
        }
        customInstaller = ValidationUtilV2.requireNonNull(installer, "installer");
    }

    boolean isKSEngineInstalled() throws KSEngineInstallationException {
        if (currentInstaller == null) {
            throw new KSEngineInstallationException("installer not registered!");
        }
        return currentInstaller.isEngineInstalled();
    }

    void installKSEngine() throws KSEngineInstallationException {
        if (currentInstaller == null) {
            throw new KSEngineInstallationException("installer not registered!");
        }
        LogService.getRoot().log(Level.INFO, "Installing KS engine");
        currentInstaller.installEngine();
        LogService.getRoot().log(Level.INFO, "Installed KS engine");
    }

    boolean isKSEngineRunning() throws KSEngineStartupException {
        if (currentInstaller == null) {
            throw new KSEngineStartupException("installer not registered!");
        }
        return currentInstaller.isKSEngineRunning();
    }

    void startKSEngine() throws KSEngineStartupException {
        if (currentInstaller == null) {
            throw new KSEngineStartupException("installer not registered!");
        }
        LogService.getRoot().log(Level.INFO, "Starting KS engine");
        try {
            currentInstaller.startKSEngine(KSEngineSettings.INSTANCE.getPort());
        } catch (KSEngineInvalidSettingException e) {
            throw new KSEngineStartupException(e.getMessage(), e);
        }
    }

    boolean isKSEngineShutdownPossible() {
        return currentInstaller != null && currentInstaller.isKSEngineShutdownPossible();
    }

    void shutdownKSEngine() throws KSEngineShutdownException {
        if (currentInstaller == null) {
            throw new KSEngineShutdownException("installer not registered!");
        }
        LogService.getRoot().log(Level.INFO, "Shutting down KS engine");
        currentInstaller.shutdownKSEngine();
    }
}
