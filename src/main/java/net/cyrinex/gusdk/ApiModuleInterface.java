package net.cyrinex.gusdk;

/**
 * A module that GUCommon.regMod registers by name; initSDK runs from GUCommon.init once the
 * preferences are loaded.
 */
public interface ApiModuleInterface
{
    void initSDK();
}
