/*
 * Publishes jukebox library nodes as resources: it names nodes, treats tracks as leaves, lists the
 * MIME variants a track can be served in and opens data sessions for them. A stream request either
 * reads the cached track file as it is, when the requested type matches the source encoding at
 * normal quality, or starts a ChunkPin on the pin tree whose chunk and task queues a
 * ChunkDataSession reads. The send node set is fetched lazily and kept in a volatile field. It is
 * dropped whenever the media library listener reports completion, so the next request fetches it
 * again.
 */
package qnext.external.services.jukebox.audio;

import com.qnext.media.audio.codecs.lowlevel.ogg.Ogg;
import com.qnext.service.resource.DataRequest;
import com.qnext.service.resource.DataResponse;
import com.qnext.service.resource.IDataSession;
import com.qnext.service.resource.INode;
import com.qnext.service.resource.IResource;
import com.qnext.service.resource.IService;
import com.qnext.service.resource.ResourceException;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.NodeRequest;
import qnext.external.services.common.data.pin.PinTree;
import qnext.external.services.common.data.interf.PropertyInterface;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.resource.DataNode;
import qnext.external.services.common.data.resource.MimeResource;
import qnext.external.services.common.data.resource.ResourceDataSession;
import qnext.external.services.common.data.resource.ResourceService;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.KJBService;
import qnext.external.services.jukebox.core.JukeboxConstants;
import qnext.external.services.jukebox.medialibrary.MediaLibrary;
import qnext.external.services.jukebox.medialibrary.TaskCallback;
import qnext.external.services.jukebox.core.medialibrary.key.SongKey;
import qnext.external.services.jukebox.engine.media.QualityLevel;
import qnext.external.services.jukebox.engine.media.node.TrackNode;
import qnext.external.services.jukebox.engine.media.node.NodeIds;
import qnext.external.services.jukebox.handler.chunk.ChunkPin;
import qnext.external.services.jukebox.setup.config.JukeboxServerConfiguration;

public class JukeboxResource extends ResourceService {
	
   private KJBService service;
   private JukeboxServerConfiguration library;
   private MediaLibrary cacheStore;
   private volatile SendNodeSet nodes; // the one node set fetched from, taken anew when a scan of the library ends
   
   private static final String OGG_MIME = "audio/ogg";
   private static final String MPEG_MIME = "audio/mpeg";
   private static final String AMR_MIME = "audio/amr";
   private static final String AAC_MIME = "audio/aac";


   public JukeboxResource(KJBService service,JukeboxServerConfiguration library,MediaLibrary cacheStore) {
      this.service=service;
      this.library=library;
      this.cacheStore = cacheStore;
      // Any completed library task clears the cached node set, whatever its result.
      cacheStore.addListener(new TaskCallback() { public void onComplete(boolean res) { nodes = null; } });
      if (JukeboxConstants.RESOURCE_TESTER_ENABLED)
         registerWithTestRunner(true);
   }
   
   @Override
   public void markLoading() {
      super.markLoading();
      if (JukeboxConstants.RESOURCE_TESTER_ENABLED)
         registerWithTestRunner(false);
   }
   
   /**
    * Reflectively calls the static registration(IService, boolean) of the test runner class,
    * ignoring any Throwable, a missing class included. The constructor passes true and markLoading
    * passes false.
    */
   private void registerWithTestRunner(boolean create) {
      if (JukeboxConstants.RESOURCE_TESTER_ENABLED) {
         try {
            Class cls=Class.forName("qnext.external.services.examples.resourcetester.TRLive");
            Method m=cls.getMethod("registration",new Class[] { IService.class,boolean.class });
            m.invoke(null,new Object[] { this,Boolean.valueOf(create) });
         } catch (Throwable t) {}
      }
   }

   @Override
   public SendNodeSet createSendService() {
      // The field is read once into a local, so a reset by the listener between the check and the
      // return cannot make this return null.
      SendNodeSet set = nodes;
      return null != set ? set : (nodes = service.getSendNodeSet());
   }
   
   @Override
   public String describe(Duid fromDuid) {
      String result=null;
      TreeNode2 t=super.fetchDataNode(fromDuid);
      if (t instanceof PropertyInterface) {
         MediaProperties p=((PropertyInterface)t).getProperty();
         if (t instanceof NodeIds) {
            // replace 'ListPlaylist' and 'SListPlaylist' with 'Playlists'
            String cn=p.getString("CategoryName");
            if ((cn.equals("ListPlaylist")) ||
                (cn.equals("SListPlaylist")))
               result="Playlists";
         }
         // Categories other than the two playlist ones, and nodes without a special name, use the
         // Name property; nodes without properties fall back to the superclass.
         if (null==result) {
            result=p.getString("Name");
         }
      }
      if (null==result)
         result=super.describe(fromDuid);
      return result;
   }

   @Override
   public INode[] childNodesFor(TreeNode2 fromParent) {
      // Tracks are leaves, with no children and a cached count of 0; for any other node these
      // methods return null or -1.
      if (fromParent instanceof TrackNode) {
         return new INode[0];
      }
      return null;
   }

   @Override
   public INode childNodeFor(TreeNode2 fromParent,int index) {
      if (fromParent instanceof TrackNode) {
         // The child is built on the track's DUID but reports a null DUID itself.
         return new DataNode(this,fromParent.getDuid()) { public Duid getDuid() { return null; } }; // a child without DUID
      }
      return null;
   }

   @Override
   public int getCachedChildCount(TreeNode2 fromParent) {
      if (fromParent instanceof TrackNode) {
         return 0;
      }
      return -1;
   }
   
   private boolean hasFullQualityStream() {
      return library.getQualitySettings().getQualities().contains(QualityLevel.FULL);
   }
   
   @Override
   public IResource createResource(Duid from) {
      TreeNode2 t=fetchDataNode(from);
      if (t instanceof TrackNode) {
         MediaProperties p=((TrackNode)t).getProperty();
         String encoding = p.getString("Encoding");
         int fileLength = p.getInt("Size [Bytes]");
         // Matching is by substring of the lower-cased encoding, so an encoding such as "MPEG
         // Layer 3" sets origMpeg.
         String lower = encoding.toLowerCase();
         boolean origOgg = lower.contains("ogg");
         boolean origMpeg = lower.contains("mpeg");
         boolean origAac = lower.contains("aac");
         // Variant order: OGG when the Ogg library is available or the source is OGG, MPEG only
         // for MPEG sources, AMR always, AAC only when enabled. An MPEG track with no Ogg library
         // and AAC disabled gives audio/mpeg then audio/amr.
         Collection mimeTypes=new LinkedList();
         if (Ogg.isLibraryAvailable() || origOgg) {
            mimeTypes.add(OGG_MIME);
         }
         if (origMpeg) {
            mimeTypes.add(MPEG_MIME);
         }
         mimeTypes.add(AMR_MIME);
         if (JukeboxConstants.AAC_ENABLED) {
            mimeTypes.add(AAC_MIME);
         }
         String[] mime=(String[]) mimeTypes.toArray(new String[0]);
         HashMap[] properties=new HashMap[mime.length];

         // Each property map is parallel to mime by index. Encoding keeps the source encoding
         // string when the variant matches the source, otherwise a generic name, and isOriginal
         // records which case applied; AMR is never original.
         for (int i=0;i<mime.length;i++) {
           properties[i]=new HashMap();
           if (OGG_MIME.equals(mime[i])) {
              properties[i].put("Encoding",(origOgg) ? encoding : "OGG");
              properties[i].put("isOriginal",origOgg ? Boolean.TRUE : Boolean.FALSE);
           } else if (MPEG_MIME.equals(mime[i])) {
              properties[i].put("Encoding",(origMpeg) ? encoding : "MPEG");
              properties[i].put("isOriginal",origMpeg ? Boolean.TRUE : Boolean.FALSE);
           } else if (AAC_MIME.equals(mime[i])) {
              properties[i].put("Encoding",(origAac) ? encoding : "AAC");
              properties[i].put("isOriginal",origAac ? Boolean.TRUE : Boolean.FALSE);
           } else if (AMR_MIME.equals(mime[i])) {
              properties[i].put("Encoding","AMR");
              properties[i].put("isOriginal",Boolean.FALSE);
           }
           putTrackMetadata(p, properties[i]);
         }
         // Carries the byte size read from the track properties.
         return new MimeResource(mime,properties,fileLength);
      }
      if (t instanceof NodeIds) {
        NodeIds nodeIdsItem = (NodeIds)t;
        MediaProperties nodeProps = nodeIdsItem.getProperty();
        String categoryName = nodeProps.getString("CategoryName");
        if (null != categoryName) {
          // A category named ListPlaylist gives text/x-qnext-jukebox-category-listplaylist with
          // type ListPlaylist.
          String mimeType = "text/x-qnext-jukebox-category-" + categoryName.toLowerCase();
          Map properties = Collections.singletonMap("type", categoryName);
          return new MimeResource(mimeType, properties);
        }
      }
      // Nodes that are neither tracks nor named categories go to the superclass.
      return  super.createResource(from);
   }

 /**
  * Copies Title, Artist, Album, Genre and Duration into props as strings.
  */
 public void putTrackMetadata(MediaProperties p, Map props){
  String track=p.getString("Title");
  String artist=p.getString("Artist");
  String album=p.getString("Album");
  String genre=p.getString("Genre");
  String duration=p.getString("Duration");
  String blobType=p.getString("Type");
  
  props.put("Title",track);
  props.put("Artist",artist);
  props.put("Album",album);
  props.put("Genre",genre);
  props.put("Duration",duration);
 }
 	
   @Override
   public IDataSession openSession(Duid from,DataRequest[] r) throws ResourceException {
      // A null or empty request array returns null without a node lookup; non-track nodes go to
      // the superclass.
      if ((null!=r) && (0!=r.length)) {
         TreeNode2 t=fetchDataNode(from);
         if (t instanceof TrackNode) {
            MediaProperties p=((TrackNode)t).getProperty();
            String encoding = p.getString("Encoding").toLowerCase();
            boolean origOgg = encoding.contains("ogg");
            boolean origMpeg = encoding.contains("mpeg");
            boolean origAac = encoding.contains("aac");
            Map targetProps=null;
            String targetRequestMime=null;
            // Requests are tried in order and the first servable one wins: MPEG only for MPEG
            // sources, OGG for OGG sources or when the Ogg library is available, AAC and AMR
            // always. If the last request also fails, ResourceException is thrown, e.g. for a
            // single audio/mpeg request on an OGG track.
            for (int i=0;i<r.length;i++) {
               Map props=r[i].getProperties();
               String mime=r[i].getPreferredType();
               if ((origMpeg && mime.equals(MPEG_MIME)) || mime.equals(OGG_MIME) && (origOgg || Ogg.isLibraryAvailable()) || mime.equals(AAC_MIME) || mime.equals(AMR_MIME)) {
                  targetProps=props;
                  targetRequestMime=mime;
                  break;
               }
               if (i == r.length-1) {
                  DebugLog.debugMessage("No matching mime type is found: " + mime);
                  throw new ResourceException();
               }
            }
            // At this point the mime type is one of the supported one which this server can stream out
            
            boolean amr = targetRequestMime.equals(AMR_MIME);
            boolean aac = JukeboxConstants.AAC_ENABLED && targetRequestMime.equals(AAC_MIME);
            
            Map properties= new HashMap();
            
            QualityLevel quality = null;
            // A quality parameter of "low", in any letter case, selects LOW; AMR and AAC targets
            // then override it with their own level.
            String qualityStr = QualityParams.getQuality(targetProps);
            boolean lowQuality = false; // bit rate wise
            if (null != qualityStr) {
               lowQuality = "low".equals(qualityStr.toLowerCase());
               if (lowQuality) {
                  quality = QualityLevel.LOW;
               }
            }
            if (amr) {
               quality = QualityLevel.AMR;
            } else if (aac) {
               quality = QualityLevel.AAC;
            }
            // The source file is served untouched only when low quality was not asked for and the
            // target type matches the source format.
            boolean simpleServing = !lowQuality && ((origMpeg && targetRequestMime.equals(MPEG_MIME)) || 
                                                    (origOgg && targetRequestMime.equals(OGG_MIME)) ||
                                                    (origAac && targetRequestMime.equals(AAC_MIME)));
            
            // Every other case needs a converting pin, which uses LOW when no level was set. E.g.
            // an MPEG track requested as audio/ogg with no quality parameter is served at LOW.
            if ((!simpleServing) && (null==quality)) { // divert
               quality = QualityLevel.LOW;
            }
            
            // The response carries an empty property map.
            DataResponse response=new DataResponse(targetRequestMime,properties);
            
            IDataSession session = null;
           
                if (simpleServing) {
                    // The DUID's long value is the song key of the cached file, which is served
                    // from offset 0 with length -1.
                    SongKey id = new SongKey(from.longValue());
                    File cacheFile = cacheStore.getFileFor(id);
                    session = new ResourceDataSession(response, cacheFile, 0L, -1L);
                    } else {
                    session= openSession(response, cache, from,quality, 0, -1);
                    }
         
            return session;
         }
         return super.openSession(from,r);
      }
      return null;
   }
   
   /**
    * Reuses the parent's response, DUID and quality, but starts a new pin for the given range.
    */
   public IDataSession openSegment(ChunkDataSession parentSession,long offset,long length) {
      return openSession(parentSession.getDataResponse(),cache,parentSession.getDuid(),parentSession.getQuality(),offset,length);
   }
   
   /**
    * Both queues are attached to the pin before the request is submitted. The same list objects go
    * to the returned ChunkDataSession, which is how chunks the pin produces reach getNextChunk.
    * The cursor takes the quality level, and the range starts at position; the full-track path
    * passes 0 and -1.
    */
   public IDataSession openSession(DataResponse response,PinTree cache,Duid from,QualityLevel quality,long position,long length) {
      SendNodeSet ds=createSendService();
      
      LinkedList chunksQueue = new LinkedList();
      LinkedList pendingQueue = new LinkedList();
      ChunkPin pin = new ChunkPin(cache,ds,false);
      pin.setChunkQueue(chunksQueue);
      pin.setPendingTasks(pendingQueue);

      pin.setCursor(quality);
      pin.setRange(position,length);

      cache.submit(ds,new NodeRequest(from,pin,true));
      return new ChunkDataSession(this,response,from,chunksQueue,pendingQueue,pin,quality);
   }
   
   @Override
   public String toString() {
      // Shows the service, its zone name and this object's identity.
      return service + ": '" + service.getZoneName() + "' [" + DebugLog.objectToString(this);
   }
}
