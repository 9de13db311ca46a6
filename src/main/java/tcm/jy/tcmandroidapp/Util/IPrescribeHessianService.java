/*
 * Declares the remote prescription operations; each returns its reply as a String, and all but the
 * deprecated login take the caller's user id first.
 */
package tcm.jy.tcmandroidapp.Util;

/**
 * 方剂Hession服务接口
 */

public interface IPrescribeHessianService {
    
	@Deprecated
	public String login(String username,String password);
	public String medicineDetail(long userId, int medicineId);
    public String prescribeDetail(long userId, int prescribeId);
    public String analyze(long userId, String image);
    public String analyzeByWords(long userId, String words);
    public String findCrossPrescribe(long userId, String medicines);
    
}
