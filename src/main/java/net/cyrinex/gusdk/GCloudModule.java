/*
 * Contract for wrapped modules: tick, login, validity, pause/resume.
 */
package net.cyrinex.gusdk;

abstract interface GCloudModule
{
	void tick();
	boolean onLogin(ModuleHelper helper);
	boolean isValid();

	void onPause();
	void onResume();
}
