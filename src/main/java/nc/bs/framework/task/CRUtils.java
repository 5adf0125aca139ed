/*
 * Reads and writes the concurrency-limit XML, which has a restrictions root holding restriction
 * elements with taskType and maxConcurrent attributes. The InputStream loader walks StAX events
 * into a RestrictionSet. The File overload opens the file and hands it to that loader. saveToXML
 * streams a RestrictionSet back out in the same shape. Parse and write failures inside the try
 * blocks come out as an unchecked RuntimeException wrapping the cause, not as the declared
 * BusinessException.
 */
package nc.bs.framework.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import nc.bs.logging.Logger;
import nc.vo.pub.BusinessException;

public class CRUtils
{
  private static final String CONFIG_ROOT_ELEMENT = "restrictions";
  private static final String CONFIG_VO_ELEMENT = "restriction";
  private static final String CONFIG_VO_TASKTYPE = "taskType";
  private static final String CONFIG_VO_MAX = "maxConcurrent";

  public static Object loadObjFromXML(InputStream is) throws BusinessException
  {
    RestrictionSet set = null;
    XMLInputFactory factory = XMLInputFactory.newInstance();
    // DTDs and external entities are switched off, so the input is read only as plain elements,
    // attributes and text.
    factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    XMLStreamReader reader = null;
    try
    {
      reader = factory.createXMLStreamReader(is);
      while (true) {
        int event = reader.next();
        // Element names are matched wherever they occur, not by nesting. The set is created only
        // by a restrictions element, so a document with neither element name returns null.
        if (event == XMLStreamConstants.START_ELEMENT) {
          if (reader.getLocalName().equals("restrictions")) {
            set = new RestrictionSet();
          } else if (reader.getLocalName().equals("restriction")) {
            RestrictionVO vo = new RestrictionVO();
            // Attribute names and values are trimmed, and unknown attributes are ignored. A
            // missing maxConcurrent leaves 0, and a non-numeric one fails in parseInt and ends as
            // the RuntimeException below. Duplicate taskType entries are all kept in the list.
            for (int i = 0; i < reader.getAttributeCount(); ++i) {
              String attrName = reader.getAttributeLocalName(i).trim();
              String attrValue = reader.getAttributeValue(i).trim();
              if ("taskType".equals(attrName)) {
                vo.setTaskType(attrValue);
              }
              else if ("maxConcurrent".equals(attrName)) {
                vo.setMaxConcurrent(Integer.parseInt(attrValue));
              }
            }
            set.addRestrictionVO(vo);
          }
        }
        // The loop ends only at END_DOCUMENT or through an exception; the finally block closes the
        // reader in both cases.
        if (event == XMLStreamConstants.END_DOCUMENT)
        {
          reader.close();
          break;
        }
      }

    }
    catch (Exception e)
    {
      throw new RuntimeException("加载xml文件信息失败!", e);
    }
    finally {
      try {
        if (reader != null) {
          reader.close();
        }
      }
      catch (XMLStreamException e)
      {
      }
    }
    return set;
  }

  public static Object loadObjFromXML(File xmlfile)
    throws BusinessException
  {
    RestrictionSet set = null;
    // A null or nonexistent file returns null instead of failing. Otherwise the stream stays open
    // while the InputStream overload parses it and is closed by try-with-resources afterwards.
    if ((xmlfile != null) && (xmlfile.exists())) {
      Logger.debug("load xml: " + xmlfile.getAbsolutePath());
      try (InputStream in = new FileInputStream(xmlfile)) {
        return loadObjFromXML(in);
      }
      catch (FileNotFoundException e)
      {
        throw new RuntimeException("加载xml文件信息失败,文件不存在!", e);
      }
      catch (IOException e)
      {
        throw new RuntimeException("加载xml文件信息失败!", e);
      }
    }
    return set;
  }

  public static void saveToXML(Object obj, File xmlfile) throws BusinessException
  {
    if (obj == null)
    {
      throw new RuntimeException("保存xml失败 RestrictionSet 为空 !");
    }
    if (xmlfile == null)
    {
      throw new IllegalArgumentException("saveToXML:文件参数不能为空 !");
    }
    Logger.debug("开始保存并发配置文件:" + xmlfile.getAbsolutePath());
    RestrictionSet set = (RestrictionSet)obj;
    FileOutputStream out = null;
    XMLOutputFactory factory = XMLOutputFactory.newInstance();
    XMLStreamWriter writer = null;
    try
    {
      out = new FileOutputStream(xmlfile);
      writer = factory.createXMLStreamWriter(out);
      writer.writeStartDocument("UTF-8", "1.0");
      writer.writeStartElement("restrictions");
      // Tabs and line separators are written as character data so that each restriction sits on
      // its own indented line.
      writer.writeCharacters(System.getProperty("line.separator"));
      // Entries are written in list order. For example, one VO with taskType A and maxConcurrent 3
      // gives a single restriction element with taskType="A" and maxConcurrent="3".
      for (RestrictionVO vo : set.getRestrictionVOs()) {
        writer.writeCharacters("\t");
        writer.writeStartElement("restriction");
        writer.writeAttribute("taskType", vo.getTaskType());
        writer.writeAttribute("maxConcurrent", String.valueOf(vo.getMaxConcurrent()));
        writer.writeEndElement();
        writer.writeCharacters(System.getProperty("line.separator"));
      }
      writer.writeEndElement();
      writer.writeEndDocument();
      writer.flush();
    }
    catch (Exception e)
    {
      throw new RuntimeException("保存xml失败!", e);
    }
    finally {
      if (writer != null)
        try {
          writer.flush();
          writer.close();
        }
        catch (Exception e)
        {
        }
      // closed apart from the writer, also when the writer could not be created or flushed
      if (out != null)
        try {
          out.close();
        }
        catch (IOException e)
        {
        }
    }
  }
}
