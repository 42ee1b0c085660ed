package notification;

public class NotificationChannelHelper {
}
