package schoolserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static schoolserver.Store.*;

/** The school's events (with photos), text events and YouTube events (POST SchoolCode=.., no probe). */
public class EventHandlers {
    static void register(Map<String, SchoolServer.Handler> h) {
        // EventsFragment and PhotosFragment both call it and both cache the answer in TableEventList.
        h.put("ParentAppEventsDetails", r -> {
            List<Object> l = new ArrayList<>();
            if (school(r.f("SchoolCode")))
                for (Event e : d.events)
                    l.add(m("Event_Title", e.title, "Event_Description", e.description, "Event_Image_URL", url(e.image)));
            return l;
        });
        h.put("ParentAppEventTextMessage", r -> {
            List<Object> l = new ArrayList<>();
            if (school(r.f("SchoolCode")))
                for (TextEvent e : d.text_events) l.add(m("EventTitle", e.title, "EventDescription", e.description, "EventDate", e.date));
            return l;
        });
        // Bare YouTube video ids.
        h.put("ParentAppYoutubeEvents", r -> {
            List<Object> l = new ArrayList<>();
            if (school(r.f("SchoolCode"))) for (String id : d.youtube_events) l.add(m("Event_URL", id));
            return l;
        });
    }
}
