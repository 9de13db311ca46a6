/*
 * Lazily creates and caches a Hessian proxy for IPrescribeHessianService, with Hessian 2 replies
 * off, a 5000 ms read timeout and the caller's class loader. A MalformedURLException leaves the
 * cache null, so that call returns null and a later call retries.
 */
package tcm.jy.tcmandroidapp.Util.caucho;

import android.util.Log;

import java.net.MalformedURLException;

import tcm.jy.tcmandroidapp.Util.IPrescribeHessianService;
import com.caucho.hessian.client.HessianProxyFactory;

public class HessianUtil {
	
	private static IPrescribeHessianService m_service = null;
	
	public static IPrescribeHessianService getInstance(ClassLoader mClassLoader){
		if(m_service == null){
			String url = "http://service.example:10001/hessian/prescribe.spr";
			HessianProxyFactory factory = new HessianProxyFactory();
			try {
				factory.setHessian2Reply(false);
				factory.setDebug(true);
				factory.setReadTimeout(5000);
				m_service = (IPrescribeHessianService) factory.create(IPrescribeHessianService.class,url,mClassLoader);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.e("","错误",e);
			}
			return m_service;
		}
		return m_service;
	}
}
