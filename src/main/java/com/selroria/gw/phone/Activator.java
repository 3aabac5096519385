package com.selroria.gw.phone;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {
	public static final String PLUGIN_ID = "com.selroria.phone.gw";
	
	private static Activator g_instance;
	
	public Activator() {
		g_instance = this;
	}
	
    @Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		g_instance = null;
		super.stop(context);
	}
    
    public static Activator getInstance() {
        return g_instance;
    }
}
