/*
 * Keeps a list of registered modules and passes each lifecycle event to them in the order they
 * were added. addModule ignores null, onLogin hands this helper to each module, and tick skips
 * modules whose isValid returns false.
 */
package net.cyrinex.gusdk;

import java.util.ArrayList;

class ModuleHelper {

	public String openId;

	ArrayList<GCloudModule> allModules = new ArrayList<GCloudModule>(); 
	
	public void addModule(GCloudModule module) {
		if (module != null) {
			allModules.add(module);
		}
	}
	
	public ModuleHelper() {

	}
	
	public void onPause() { 
		
		for (GCloudModule module : allModules) {
			module.onPause();
		}
	}
	
	public void onResume() {

		for (GCloudModule module : allModules) {
			module.onResume();
		}
	}
	
	public void onLogin() {

		for (GCloudModule module : allModules) {
			module.onLogin(this);
		}
	}
		
	public void tick() {

		for (GCloudModule module : allModules) {
			if (module.isValid()) {
				module.tick();
			}
		}
	}
}
