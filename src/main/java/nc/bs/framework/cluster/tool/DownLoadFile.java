/*
 * Contract for a remote service that prepares one file and then serves it in byte chunks.
 */
package nc.bs.framework.cluster.tool;

import nc.vo.pub.BusinessException;

public interface DownLoadFile {
	public FileInfo getFileInfo()throws BusinessException;
	public byte[] downLoadFile(String name,long seriesPoint,int nextSize)throws BusinessException;
}
