package net.cyrinex.gusdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class ModuleHelperTest {
    private final List<String> calls = new ArrayList<>();

    private GCloudModule module(final String name, final boolean valid) {
        return new GCloudModule() {
            public void tick() { calls.add(name + " tick"); }
            public boolean onLogin(ModuleHelper helper) { calls.add(name + " login " + helper.openId); return true; }
            public boolean isValid() { return valid; }
            public void onPause() { calls.add(name + " pause"); }
            public void onResume() { calls.add(name + " resume"); }
        };
    }

    @Test
    public void eventsReachEveryModuleInOrderAndTickOnlyTheValidOnes() {
        ModuleHelper helper = new ModuleHelper();
        helper.addModule(module("a", true));
        helper.addModule(null);
        helper.addModule(module("b", false));
        helper.openId = "o";
        helper.onPause();
        helper.onResume();
        helper.onLogin();
        helper.tick();
        assertEquals(Arrays.asList("a pause", "b pause", "a resume", "b resume", "a login o", "b login o", "a tick"), calls);
    }
}
