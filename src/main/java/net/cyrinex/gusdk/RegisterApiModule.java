package net.cyrinex.gusdk;

/**
 * Loaded by name from GUCommon's static block; registers the modules the game calls by name.
 */
class RegisterApiModule
{
    static
    {
        GUCommon.regMod("GCloud");
        GUCommon.regMod("IMURSurvey");
        GUCommon.regMod("CloudGame");
    }
}
