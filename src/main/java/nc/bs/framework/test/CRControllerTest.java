/*
 * Tests concurrent-task restrictions through RestrictionManager and the ICRController looked up
 * from NCLocator. One test registers limits and saves them to XML, and another removes the same
 * limits and saves again. The remaining tests query the restricted types, acquire and release
 * tokens, and free tokens by host or by user. Every count they assert follows from the constants:
 * four task types, ATaskType capped at ten, and fifteen competing acquirers.
 */
package nc.bs.framework.test;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.task.CRToken;
import nc.bs.framework.task.ICRController;
import nc.bs.framework.task.RestrictionVO;
import nc.bs.framework.task.impl.RestrictionManager;
import nc.bs.logging.Logger;
import nc.vo.pub.BusinessException;

public class CRControllerTest extends AbstractTestCase {
	
	private static final int MAX_CONC = 10;
	private static final int ACQUIRE_NUM = 15;
	private static final int TYPE_NUM = 4;
	
	public void testAddRestriction() {
		RestrictionManager rManager = new RestrictionManager();
		
		RestrictionVO vo = new RestrictionVO();
		vo.setTaskType("ATaskType");
		vo.setMaxConcurrent(MAX_CONC);
		rManager.addRestriction(vo);
		
		// Adds the other three types, TaskType_0 to TaskType_2, with limits i + 3, which gives 3,
		// 4 and 5. Together with ATaskType that makes TYPE_NUM (4) types.
		for(int i = 0; i < (TYPE_NUM - 1); i++) {
			RestrictionVO rvo = new RestrictionVO();
			rvo.setTaskType("TaskType_" + i);
			rvo.setMaxConcurrent(i + 3);
			rManager.addRestriction(rvo);
		}
		
		try {
			rManager.saveToXML();
		} catch (BusinessException e) {
			e.printStackTrace();
		}
	}
	
	public void testQueryCRTypes() {
		ICRController controller = NCLocator.getInstance().lookup(ICRController.class);
		Set<String> types = null;
		
		types = controller.queryRestrictedTypes();
		// Expects exactly the four types that testAddRestriction registers.
		assertEquals(types.size(), TYPE_NUM);
		
		for(String type : types)
			Logger.debug(type);
		
		Logger.debug("testQueryCRTypes() successed");
	}
	
	public void testAcquireToken() throws BusinessException {
		final ICRController controller = NCLocator.getInstance().lookup(ICRController.class);
		// tokens are added from several threads at once
		final List<CRToken> tokens = Collections.synchronizedList(new ArrayList<CRToken>());
		final List<Thread> threads = new ArrayList<Thread>();
		
		// Fifteen threads compete for ATaskType, which is capped at ten. The assertion below
		// expects ten tokens, so the other five acquirers must get null and add nothing.
		for(int i = 0; i < ACQUIRE_NUM; i++) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					CRToken token = null;
					
					token = controller.acquireToken("ATaskType");
					if(token != null)
						tokens.add(token);
				}
			});
			thread.start();
			threads.add(thread);
		}
		
		// Every acquirer is joined before counting, so the list size reflects all fifteen
		// attempts.
		for(Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		threads.clear();
		assertEquals(tokens.size(), MAX_CONC);
		Logger.debug("testAcquireToken() successed");
		
		// Each collected token is released from its own thread, so releases also run concurrently.
		for(final CRToken token : tokens) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					controller.releaseToken(token);
				}
			});
			thread.start();
			threads.add(thread);
		}
		
		for(Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void testReleaseHostTokens() {
		ICRController controller = NCLocator.getInstance().lookup(ICRController.class);
		
		// Takes one token for each of TaskType_0 to TaskType_2, which is three tokens in all.
		for(int i = 0; i < TYPE_NUM - 1; i++) {
			controller.acquireToken("TaskType_" + i);
		}
		
		String host = null;
		try {
			// If the local address cannot be resolved, host stays null and is still passed to
			// releaseHostTokens.
			host = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		// Expects releasing by this machine's address to free the three tokens taken above.
		int relNum = controller.releaseHostTokens(host);
		assertEquals(relNum, TYPE_NUM - 1);
		
		Logger.debug("testReleaseHostTokens() successed");
	}
	
	public void testReleaseUserTokens() {
		ICRController controller = NCLocator.getInstance().lookup(ICRController.class);
		
		for(int i = 0; i < TYPE_NUM - 1; i++) {
			controller.acquireToken("TaskType_" + i);
		}
		
		String userId = "#UAP#";
		
		// Expects releasing by this user id to free the three tokens taken in this test.
		int relNum = controller.releaseUserTokens(userId);
		assertEquals(relNum, TYPE_NUM - 1);
		
		Logger.debug("testReleaseUserTokens() successed");
	}
	
	public void testDelRestriction() {
		RestrictionManager rManager = new RestrictionManager();
		
		String taskType = "ATaskType";
		// Removes ATaskType and TaskType_0 to TaskType_2, the same four types testAddRestriction
		// adds, then saves the result to XML.
		rManager.removeRestriction(taskType);
		
		for(int i = 0; i < (TYPE_NUM - 1); i++) {
			String type = "TaskType_" + i;
			rManager.removeRestriction(type);
		}
		
		try {
			rManager.saveToXML();
		} catch (BusinessException e) {
			e.printStackTrace();
		}
	}

}
