// Stand-in for a mail service (there is none here): the Parse Server's email adapter
// appends each mail, with its recipient, subject and text, to the file options.file.
const fs = require('fs');

module.exports = function (options) {
  return {
    sendMail({ to, subject, text }) {
      fs.appendFileSync(options.file, `To: ${to}\nSubject: ${subject}\n\n${text}\n\n`);
      return Promise.resolve();
    },
  };
};
