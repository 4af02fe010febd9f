/*
 * Picks a host for each namespace through a lazily built singleton: the static methods route to
 * instance methods that look up the namespace's HostFamily in hostFamilies. A lookup yields the
 * family's first available host. Disabling a host moves it from the available list to the
 * unavailable list, so the next lookup returns the host after it. Any Throwable is logged and
 * swallowed, and lookups then return null.
 */
package com.zalrelor.uac.android.common.util;

import java.util.List;
import java.util.Map;

public class DDNS
{
	private static final String TAG = "DDNS";
	
	public static String getHostAvailable(String namespace)
	{
		return getDDNS().getHostAvailableInternal(namespace);
	}
	
	public static void disableHost(String namespace, String host)
	{
		getDDNS().disableHostInternal(namespace, host);
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	private static synchronized DDNS getDDNS()
	{
		if (null == ddns)
		{
			ddns = new DDNS();
		}
		
		return ddns;
	}
	
	private DDNS()
	{
		initialize();
	}
	
	private String getHostAvailableInternal(String namespace)
	{
		try
		{
			HostFamily hostFamily = hostFamilies.get(namespace);
			
			// An unknown namespace and an empty family both call initialize() and return null, so
			// callers must handle null rather than an exception.
			if (null == hostFamily)
			{
				LOG.e(TAG, "[namespace:" + namespace + "] there's no host family");
				initialize();
				return null;
			}
			else
			{
				String host = hostFamily.getHostAvailable();
				
				if (TextUtils.isEmpty(host))
				{
					LOG.e(TAG, "[namespace:" + namespace + "] there's no host in family");
					initialize();
					return null;
				}
				else
				{
					return host;
				}
			}
		}
		catch (Throwable e)
		{
			LOG.e(TAG, "[namespace:" + namespace + "] get host available failed(Throwable)", e);
			return null;
		}
	}
	
	public void disableHostInternal(String namespace, String host)
	{
		try
		{
			HostFamily hostFamily = hostFamilies.get(namespace);
			
			if (null == hostFamily)
			{
				LOG.e(TAG, "[namespace:" + namespace + "][host:" + host + "] there's no host family");
			}
			else
			{
				hostFamily.disableHost(host);
			}
		}
		catch (Throwable e)
		{
			LOG.e(TAG, "[namespace:" + namespace + "][host:" + host + "] disable host failed(Throwable)", e);
		}
	}
	
	public static void initialize()
	{
		
	}
	
	private static DDNS ddns = null;
	
	private Map<String, HostFamily> hostFamilies = null;
	
	private static class HostFamily
	{
		public List<String> hostsAvailabled = null;
		private List<String> hostsUnavailabled = null;
		
		@SuppressWarnings({ "unused" })
		public String getHostAvailable()
		{
			if (null == hostsAvailabled || hostsAvailabled.size() <= 0)
			{
				LOG.e(TAG, "hosts availabled is empty");
				return null;
			}
			
			try
			{
				return hostsAvailabled.get(0);
			}
			catch (Throwable e)
			{
				LOG.e(TAG, "get host availabled failed(Throwable)", e);
				return null;
			}
		}
		
		public void disableHost(String host)
		{
			// Locks on the family so contains, remove and add run as one step against concurrent
			// disables; a host missing from the available list, including one already disabled, is
			// only logged.
			synchronized (this)
			{
				if (hostsAvailabled.contains(host))
				{
					hostsAvailabled.remove(host);
					hostsUnavailabled.add(host);
				}
				else
				{
					LOG.e(TAG, "[host:" + host + "] unregistered host, ignore ...");
				}
			}
		}
	}
}
