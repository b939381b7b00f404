/*
 * Resolves one dependency from a Koin root scope each time it is invoked, with the dependency type
 * fixed at construction by an integer code. The switch in invoke maps each code to a class
 * reference and asks the component's root scope for that type, passing along the stored qualifier
 * and parameter block. Several codes resolve the same type, so distinct resolver instances can
 * return the same service.
 */
package app.listeners;

import android.net.wifi.WifiManager;

import com.solmelia.eru.ipc.clients.GetConsoleInfo;
import com.solmelia.eru.privileged.PrivilegedCommands;
import com.solmelia.eru.services.AdbLogService;
import com.solmelia.eru.services.BuildInfo;
import com.solmelia.eru.services.LocalSettings;
import com.solmelia.eru.services.UpdateAvailableCheckService;

import c5.ActionBlock;

import d5.BaseFunction;
import d5.ClassRef;

import p6.KoinComponent;

import updatecheck.PlatformVersionProvider;
import updatecheck.UpdateDefaults;

import usb.UsbManager2;

import x6.Qualifier;

public final class ServiceResolver extends BaseFunction implements ActionBlock {
    /**
     * The component whose Koin container supplies every lookup. It is read on each call, so the
     * resolver caches no instance of its own.
     */
    public final KoinComponent ServiceResolver;
    /**
     * The code that picks the type in invoke. Values 0 to 16 are listed cases, and any other
     * value, negatives included, resolves PrivilegedCommands.
     */
    public final int getCause;
    /**
     * Passed to Koin as the qualifier. The constructor always stores null here, so lookups use the
     * unqualified definition of each type.
     */
    public final Qualifier getCorrelationContext;
    /**
     * Passed to Koin as the parameter block. The constructor also stores null here, so no
     * parameters are supplied.
     */
    public final ActionBlock run;

    public ServiceResolver(KoinComponent koinComponent, Qualifier qualifier, ActionBlock actionBlock, int i) {
        super(0);
        this.getCause = i;
        this.ServiceResolver = koinComponent;
        // The qualifier and block arguments are not kept, so two resolvers built with different
        // qualifiers but the same code behave the same.
        this.getCorrelationContext = null;
        this.run = null;
    }

    @Override // c5.ActionBlock
    public final Object invoke() {
        switch (this.getCause) {
            // Codes 0, 1 and 2 all resolve BuildInfo.
            case 0:
                KoinComponent koinComponent = this.ServiceResolver;
                return koinComponent.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(BuildInfo.class), this.getCorrelationContext, this.run);
            case 1:
                KoinComponent koinComponent2 = this.ServiceResolver;
                return koinComponent2.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(BuildInfo.class), this.getCorrelationContext, this.run);
            case 2:
                KoinComponent koinComponent3 = this.ServiceResolver;
                return koinComponent3.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(BuildInfo.class), this.getCorrelationContext, this.run);
            // Code 3 resolves UsbManager2, 4 AdbLogService and 5 the platform WifiManager. Koin
            // throws if a requested type has no definition.
            case 3:
                KoinComponent koinComponent4 = this.ServiceResolver;
                return koinComponent4.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(UsbManager2.class), this.getCorrelationContext, this.run);
            case 4:
                KoinComponent koinComponent5 = this.ServiceResolver;
                return koinComponent5.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(AdbLogService.class), this.getCorrelationContext, this.run);
            case 5:
                KoinComponent koinComponent6 = this.ServiceResolver;
                return koinComponent6.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(WifiManager.class), this.getCorrelationContext, this.run);
            case 6:
                KoinComponent koinComponent7 = this.ServiceResolver;
                return koinComponent7.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(PlatformVersionProvider.class), this.getCorrelationContext, this.run);
            // Codes 7, 8, 15 and the default all resolve PrivilegedCommands.
            case 7:
                KoinComponent koinComponent8 = this.ServiceResolver;
                return koinComponent8.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(PrivilegedCommands.class), this.getCorrelationContext, this.run);
            case 8:
                KoinComponent koinComponent9 = this.ServiceResolver;
                return koinComponent9.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(PrivilegedCommands.class), this.getCorrelationContext, this.run);
            // Codes 9, 13, 14 and 16 all resolve LocalSettings; 10 resolves GetConsoleInfo, 11
            // UpdateDefaults and 12 UpdateAvailableCheckService.
            case 9:
                KoinComponent koinComponent10 = this.ServiceResolver;
                return koinComponent10.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(LocalSettings.class), this.getCorrelationContext, this.run);
            case 10:
                KoinComponent koinComponent11 = this.ServiceResolver;
                return koinComponent11.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(GetConsoleInfo.class), this.getCorrelationContext, this.run);
            case 11:
                KoinComponent koinComponent12 = this.ServiceResolver;
                return koinComponent12.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(UpdateDefaults.class), this.getCorrelationContext, this.run);
            case 12:
                KoinComponent koinComponent13 = this.ServiceResolver;
                return koinComponent13.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(UpdateAvailableCheckService.class), this.getCorrelationContext, this.run);
            case 13:
                KoinComponent koinComponent14 = this.ServiceResolver;
                return koinComponent14.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(LocalSettings.class), this.getCorrelationContext, this.run);
            case 14:
                KoinComponent koinComponent15 = this.ServiceResolver;
                return koinComponent15.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(LocalSettings.class), this.getCorrelationContext, this.run);
            case 15:
                KoinComponent koinComponent16 = this.ServiceResolver;
                return koinComponent16.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(PrivilegedCommands.class), this.getCorrelationContext, this.run);
            case 16:
                KoinComponent koinComponent17 = this.ServiceResolver;
                return koinComponent17.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(LocalSettings.class), this.getCorrelationContext, this.run);
            // Code 17, or any unlisted value such as -1 or 42, lands here.
            default:
                KoinComponent koinComponent18 = this.ServiceResolver;
                return koinComponent18.getKoin().scopeRegistry.rootScope.get(ClassRef.getOrCreateKotlinClass(PrivilegedCommands.class), this.getCorrelationContext, this.run);
        }
    }
}
