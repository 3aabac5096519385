/*
 * Bundle lifecycle for the phone gateway: start registers a location storage and a disposition
 * storage in ServicePlant and a CubeService in TimedServiceManager, then creates and starts a
 * PhoneMessageHandler on the DHT service; stop halts that handler and clears the static instance.
 */
package com.selroria.gw.phone;

import com.selroria.common.dht.DHTService;
import com.selroria.common.storage.registry.ServicePlant;
import com.selroria.core.cube.CubeService;
import com.selroria.core.cube.storage.DispositionStorage;
import com.selroria.core.cube.storage.LocationStorage;
import com.selroria.core.timedservice.manager.TimedServiceManager;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {
	public static final String PLUGIN_ID = "com.selroria.phone.gw";
	
	private static Activator g_instance;

	private PhoneMessageHandler handler;
	
	public Activator() {
		g_instance = this;
	}
	
    @Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		ServicePlant.register("LocationStorage", new LocationStorage());
		ServicePlant.register("DispositionStorage", new DispositionStorage());
		TimedServiceManager.getInstance().register(CubeService.SERVICE_ID, new CubeService());
		// Registration has to come first: the handler later looks up these storages and the cube
		// service by the same names and service id.
		handler = new PhoneMessageHandler(DHTService.getInstance());
		handler.start();
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		handler.stop();
		g_instance = null;
		super.stop(context);
	}
    
    public static Activator getInstance() {
        return g_instance;
    }
}
