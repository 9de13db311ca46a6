/*
 * Lazily builds one shared Hessian proxy for IUserHessianService, asking for Hessian 1 replies
 * with a 5000 ms read timeout and loading proxy classes through the given class loader. If the URL
 * is rejected, the field stays null, so null is returned and the next call tries again.
 */
package tcm.jy.tcmandroidapp.Util.caucho;

import android.util.Log;

import java.net.MalformedURLException;

import tcm.jy.tcmandroidapp.Util.IUserHessianService;
import com.caucho.hessian.client.HessianProxyFactory;

/**
 * the user hessian factory
 */
public class HessianUserUtil {

	private static IUserHessianService m_service = null;
	
	public static IUserHessianService getInstance(ClassLoader mClassLoader){
		if(m_service == null){
			String url = "http://service.example:10001//hessian/user.spr";
			HessianProxyFactory factory = new HessianProxyFactory();
			try {
				factory.setHessian2Reply(false);
				factory.setDebug(true);
				factory.setReadTimeout(5000);
				m_service = (IUserHessianService) factory.create(IUserHessianService.class,url,mClassLoader);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.e("","错误",e);
			}
			return m_service;
		}
		return m_service;
	}
}
