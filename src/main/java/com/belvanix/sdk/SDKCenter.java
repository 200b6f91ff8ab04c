/*
 * Lazily creates one SDKCenter on the first getInstance call and hands out the PayManager built in
 * its constructor, so getPayManager returns non-null once an instance exists.
 */
package com.belvanix.sdk;

public class SDKCenter {
     private static SDKCenter m_instance = null;
     private PayManager m_payManager = null;

     private SDKCenter() {
          m_payManager = new PayManager();
     }

     public static SDKCenter getInstance() {
          if (m_instance == null) {
               m_instance = new SDKCenter();
          }
          return m_instance;
     }

     public PayManager getPayManager() {
          return m_payManager;
     }


     public class PayManager
     {

     }
}
